#!/usr/bin/env python3
"""Stand-in for the translator app's server: not the real server, a small working replacement for
trying the app here. Python 3 standard library only; everything is kept in memory, so a restart
forgets every account and token.

Answers every call in the app's envelope {"code", "message", "data"}; codes mirror HTTP statuses.
Without a token it issued, a call other than sign-up and sign-in gets HTTP 401.

    python3 stubs/server.py [--port 8787] [--offer-version CODE NAME URL]
"""
import argparse
import base64
import hashlib
import io
import itertools
import json
import secrets
import subprocess
import tempfile
import threading
import time
import wave
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()
users = {}    # user name -> (salt, password hash)
tokens = {}   # access token -> user name
history = {}  # user name -> {clientId: HistoryDto}
phrases = {}  # user name -> {clientId: PhraseDto}
row_ids = itertools.count(1)
offered = {"versionCode": 5, "versionName": "1.0.4", "downloadUrl": None}  # --offer-version

LANGUAGES = [("zh", "中文", "中文"), ("en", "英语", "English"), ("vi", "越南语", "Tiếng Việt"),
             ("ja", "日语", "日本語"), ("ko", "韩语", "한국어"), ("th", "泰语", "ไทย"), ("fr", "法语", "Français")]


def envelope(code, message, data=None):
    return {"code": code, "message": message, "data": data}


def password_hash(salt, password):
    return hashlib.sha256((salt + password).encode()).hexdigest()


def issue_tokens(name):
    access = secrets.token_hex(16)
    tokens[access] = name
    return envelope(200, "ok", {"accessToken": access, "refreshToken": secrets.token_hex(16)})


def register(user, body):
    name, password = (body.get("username") or "").strip(), body.get("password") or ""
    if not name or not password:
        return envelope(400, "用户名和密码不能为空")
    with lock:
        if name in users:
            return envelope(409, "用户名已被注册")
        salt = secrets.token_hex(8)
        users[name] = (salt, password_hash(salt, password))
        return issue_tokens(name)


def login(user, body):
    name, password = (body.get("username") or "").strip(), body.get("password") or ""
    with lock:
        known = users.get(name)
        if known is None or password_hash(known[0], password) != known[1]:
            return envelope(400, "用户名或密码错误")
        return issue_tokens(name)


def languages(user, body):
    return envelope(200, "ok", [{"code": c, "displayName": d, "nativeName": n} for c, d, n in LANGUAGES])


def mark(text, lang):
    """Stand-in translation: no served package translates, so the text is marked with the target."""
    return f"[{lang}] {text}"


def synthesize_audio(text, lang):
    """Speech through Debian's espeak-ng: base64 WAV."""
    with tempfile.NamedTemporaryFile(suffix=".wav") as out:
        subprocess.run(["espeak-ng", "-v", lang, "-w", out.name, text], check=True, capture_output=True)
        return base64.b64encode(out.read()).decode()


def translate_text(user, body):
    text, source, target = (body.get("text") or "").strip(), body.get("fromLang"), body.get("toLang")
    if not text or not source or not target:
        return envelope(400, "缺少文本或语言")
    return envelope(200, "ok", {"sourceText": text, "detectedLang": source, "translatedText": mark(text, target)})


def translate_voice(user, parts):
    source, target = parts.get("fromLang", b"").decode(), parts.get("toLang", b"").decode()
    try:
        with wave.open(io.BytesIO(parts["audio"])) as audio:
            seconds = audio.getnframes() / audio.getframerate()
    except (KeyError, wave.Error, EOFError, ZeroDivisionError):
        return envelope(400, "音频格式错误")
    # Stand-in recognition: no served package does it, so the transcript tells the audio's length.
    transcript = f"语音 {seconds:.1f} 秒"
    translated = mark(transcript, target)
    return envelope(200, "ok", {"transcript": transcript, "detectedLang": source, "translatedText": translated,
                                "audioBase64": synthesize_audio(translated, target), "mime": "audio/wav"})


def synthesize(user, body):
    text, lang = (body.get("text") or "").strip(), body.get("lang") or ""
    if not text or not lang:
        return envelope(400, "缺少文本或语言")
    return envelope(200, "ok", {"audioBase64": synthesize_audio(text, lang), "mime": "audio/wav"})


def keep(table, user, item):
    """Keeps one row (HistoryDto, PhraseDto) for the account, by clientId; the server's id and times are added."""
    with lock:
        rows = table.setdefault(user, {})
        now = str(int(time.time() * 1000))
        old = rows.get(item.get("clientId"), {})
        row = {**item, "id": old.get("id") or next(row_ids),
               "createdAt": item.get("createdAt") or old.get("createdAt") or now, "updatedAt": now}
        rows[item.get("clientId") or f"server-{row['id']}"] = row
        return row


def save_history(user, body):
    if not all(body.get(k) for k in ("sourceLang", "targetLang", "sourceText", "translatedText")):
        return envelope(400, "记录不完整")
    return envelope(200, "ok", keep(history, user, body))


def sync_push(user, body):
    for item in body.get("history") or []:
        keep(history, user, item)
    for item in body.get("phrases") or []:
        keep(phrases, user, item)
    return envelope(200, "ok")


def sync_pull(user, body):
    with lock:
        return envelope(200, "ok", {"history": list(history.get(user, {}).values()),
                                    "phrases": list(phrases.get(user, {}).values())})


def app_version(user, body):
    return envelope(200, "ok", offered)


# "METHOD path" -> (handler(user, body), needs a token)
ROUTES = {
    "POST /api/v1/auth/register": (register, False),
    "POST /api/v1/auth/login": (login, False),
    "GET /api/v1/languages": (languages, True),
    "POST /api/v1/translate/text": (translate_text, True),
    "POST /api/v1/translate/voice": (translate_voice, True),
    "POST /api/v1/speech/synthesize": (synthesize, True),
    "POST /api/v1/history": (save_history, True),
    "POST /api/v1/sync/push": (sync_push, True),
    "GET /api/v1/sync/pull": (sync_pull, True),
    # Asked at start, before anybody signs in.
    "GET /api/v1/app/version": (app_version, False),
}


class Handler(BaseHTTPRequestHandler):
    def handle_call(self, method):
        path, _, query = self.path.partition("?")
        handler, needs_token = ROUTES.get(f"{method} {path}", (None, True))
        auth = self.headers.get("Authorization", "")
        with lock:
            user = tokens.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None
        if needs_token and user is None:
            return self.reply(401, envelope(401, "未登录或登录已失效"))
        if handler is None:
            return self.reply(404, envelope(404, "没有这个接口"))
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        content_type = self.headers.get("Content-Type", "")
        try:
            if content_type.startswith("multipart/"):
                # multipart/form-data: each part's name -> its bytes
                form = BytesParser(policy=HTTP).parsebytes(f"Content-Type: {content_type}\r\n\r\n".encode() + raw)
                body = {p.get_param("name", header="content-disposition"): p.get_payload(decode=True) for p in form.iter_parts()}
            else:
                body = json.loads(raw or b"{}")
        except ValueError:
            return self.reply(400, envelope(400, "请求格式错误"))
        try:
            self.reply(200, handler(user, body))
        except (OSError, subprocess.CalledProcessError) as e:  # espeak-ng missing or refusing
            self.reply(200, envelope(500, f"语音合成失败：{e}"))

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def reply(self, status, payload):
        data = json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8787)
    parser.add_argument("--offer-version", nargs=3, metavar=("CODE", "NAME", "URL"),
                        help="the version offered to the app (default: the app's own, 5 1.0.4)")
    args = parser.parse_args()
    if args.offer_version:
        code, name, url = args.offer_version
        offered.update(versionCode=int(code), versionName=name, downloadUrl=url)
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print(f"stand-in server on http://localhost:{args.port}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
