#!/usr/bin/env bash
# Resources for the JVM build, without the Android SDK: Debian's aapt2 (package `aapt`),
# linked against Debian's framework-res.apk (package `android-framework-res`, API 29).
#   in : src/main/AndroidManifest.xml, src/main/assets, src/main/res (with values/public.xml pinning the ids
#        of the committed R.java), AARS/*.aar (the main AARs, copied by maven-dependency-plugin)
#   out: TARGET/resources.ap_                       binary resources, for Robolectric
#        TARGET/generated-sources/r/**/R.java       R classes of the AAR packages (final ids)
#        TARGET/test-config/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."                       # the project (pom.xml, src/)
TARGET=${1:-target}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
AARS=${3:-$TARGET/aar-files/main}
AAPT2=${AAPT2:-aapt2}
W=$TARGET/aapt
rm -rf "$W" "$TARGET/generated-sources/r"
mkdir -p "$W/aar" "$W/flat" "$TARGET/generated-sources/r" "$TARGET/test-config/com/android/tools"

links=() pkgs=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$W/aar/$name
  unzip -Z1 "$aar" | grep '^res/' >/dev/null || continue            # an AAR without resources
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$d"
  unzip -p "$aar" R.txt > "$d/R.txt" 2>/dev/null || true            # R.txt: the AAR's own symbols
  # framework-res here is API 29: it has no android:lStar (API 31), which androidx.core's
  # ColorStateListItem styleable names. Rename it to an app attr with the same R field name.
  { grep -rl 'name="android:lStar"' "$d/res" || true; } | xargs -r sed -i \
    's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#'
  "$AAPT2" compile --dir "$d/res" -o "$W/flat/$name.zip"
  links+=(-R "$W/flat/$name.zip")
  # an R class is needed only for AARs that have resources of their own (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

"$AAPT2" compile --dir src/main/res -o "$W/flat/app.zip"
first=${pkgs[0]}
rest=$(IFS=:; echo "${pkgs[*]:1}")
# The app's own R.java is committed (ids pinned by res/values/public.xml), so R is generated
# only for the AAR packages: --custom-package takes the place of the app package.
"$AAPT2" link -o "$TARGET/resources.ap_" \
  -I "$FRAMEWORK" \
  --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --auto-add-overlay "${links[@]}" "$W/flat/app.zip" \
  --java "$TARGET/generated-sources/r" --custom-package "$first" --extra-packages "$rest" \
  --output-text-symbols "$W/R.txt"

cat > "$TARGET/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$TARGET/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=emmo.golite.app
PROPS
