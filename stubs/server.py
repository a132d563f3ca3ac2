#!/usr/bin/env python3
"""Stand-in for the translator app's server: not the real server, a small working replacement for
trying the app here. Python 3 standard library only; everything is kept in memory, so a restart
forgets every account and token.

Answers every call in the app's envelope {"code", "message", "data"}; codes mirror HTTP statuses.
Without a token it issued, a call other than sign-up and sign-in gets HTTP 401.

    python3 stubs/server.py [--port 8787]
"""
import argparse
import hashlib
import json
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()
users = {}    # user name -> (salt, password hash)
tokens = {}   # access token -> user name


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


# "METHOD path" -> (handler(user, body), needs a token)
ROUTES = {
    "POST /api/v1/auth/register": (register, False),
    "POST /api/v1/auth/login": (login, False),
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
        try:
            body = raw if "multipart/" in self.headers.get("Content-Type", "") else json.loads(raw or b"{}")
        except ValueError:
            return self.reply(400, envelope(400, "请求格式错误"))
        self.reply(200, handler(user, body))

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
    args = parser.parse_args()
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print(f"stand-in server on http://localhost:{args.port}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
