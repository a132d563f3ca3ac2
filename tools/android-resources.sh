#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the copied AARs' classes onto the class paths
# (test-only AARs onto the test one), packages the resources with Debian's aapt into
# target/resources.ap_, writes the library R classes, and points Robolectric at the real manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/generated-sources/aapt
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt
res=()
packages=()
for scope in main test; do
  dest=$t/classes
  [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest
    done
    if [ -d "$d/res" ]; then
      # aapt 1 reads neither <id name="x"/> nor android:lStar (API 31)
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# aapt 1 rejects android:dataExtractionRules (API 31); Robolectric still reads the real manifest.
mkdir -p $t/aapt
sed 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $t/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 26 --target-sdk-version 35 \
  -M $t/aapt/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/aapt -F $t/resources.ap_
# The checked-in R.java keeps the app's ids (res/values/public.xml pins them).
rm $t/generated-sources/aapt/com/privovia/translator/R.java
# androidx.core reads ColorStateListItem_android_lStar on SDK 31+.
sed -i 's/^\(\s*public static final int ColorStateListItem_\)lStar\(\s*=.*\)$/&\n\1android_lStar\2/' \
  $t/generated-sources/aapt/androidx/core/R.java

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.privovia.translator
PROPS
