#!/usr/bin/env bash
# Does the Android build's part that Maven can't: unpacks the AARs that Maven copied to target/aars
# (classes onto the class path, res for aapt), makes R and the resource apk with Debian's aapt, and
# tells Robolectric where they are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

res=()
packages=(com.dalmedor.sdk.demo)
unpack() { # aar, classes folder
  local dir="$out/aar/$(basename "$1" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  return 0
}
for aar in "$out"/aars/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/test-aars/*.aar; do unpack "$aar" "$out/test-classes"; done

rm -f "$out/resources.apk"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets \
  -J "$out/generated-sources/r" \
  -F "$out/resources.apk" \
  --extra-packages "$extra" \
  -S src/main/res "${res[@]}" 2>&1 | grep -v -i warning || true
[ -f "$out/resources.apk" ] || { echo "aapt failed" >&2; exit 1; }

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=com.dalmedor.sdk
EOF
