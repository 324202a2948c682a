#!/usr/bin/env bash
# Run by maven-antrun-plugin (generate-sources) after maven-dependency-plugin copied the AARs to target/aars/{main,test}.
# 1. classes.jar + libs/*.jar of each AAR -> target/classes (main) or target/test-classes (test)
# 2. ONE aapt run over the app's res + every AAR's res -> R.java for the app and each library package,
#    and target/app-resources.apk (resources.arsc + binary manifest + assets/)
# 3. target/test-classes/com/android/tools/test_config.properties, read by Robolectric
set -euo pipefail
TARGET=${1:?usage: android-res.sh <project.build.directory>}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=landetix.mp3ringtonecutterandmaker
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || { echo "apt-get install -y aapt android-framework-res" >&2; exit 1; }

res_args=(); pkgs=()
for scope in main test; do
  [ "$scope" = main ] && out="$TARGET/classes" || out="$TARGET/test-classes"
  mkdir -p "$out"
  for f in "$TARGET/aars/$scope"/*.aar; do
    [ -f "$f" ] || continue
    aar=${f%.aar}; rm -rf "$aar"; unzip -qo "$f" -d "$aar"
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    rm -f "$out/META-INF/MANIFEST.MF"
    # an R class for every library whose code uses one (non-empty R.txt)
    [ -s "$aar/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
    # aapt 1 rejects AAPT2's <id name="x"/>: rewrite it
    { grep -rlZ '<id ' "$aar/res" --include='*.xml' || true; } | xargs -0r sed -i 's/<id \([^>]*\)\/>/<item type="id" \1\/>/g'
    res_args+=(-S "$aar/res")
  done
done

rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
# the app's res first: the first -S wins on duplicates
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -J "$TARGET/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -F "$TARGET/app-resources.apk"

mkdir -p "$TARGET/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=%s\nandroid_merged_manifest=%s\n' \
  "$TARGET/app-resources.apk" "$APP_PKG" "$PWD/src/main/AndroidManifest.xml" \
  > "$TARGET/test-classes/com/android/tools/test_config.properties"
