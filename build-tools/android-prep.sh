#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Inputs:
#   target/aars/main/*.aar  (compile+runtime AARs, from dependency:copy-dependencies)
#   target/aars/test/*.aar  (all AARs incl. test scope)
# Outputs:
#   target/classes/...            classes.jar (+ libs/*.jar) of main AARs, unpacked
#   target/test-classes/...       classes of test-only AARs (androidx.test:monitor, ...)
#   target/generated-sources/r    R.java for the app package + every AAR package
#   target/android/resources.ap_  compiled resources (resources.arsc + res/ + manifest)
#   target/android/AndroidManifest.xml
#   target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
BASEDIR=${1:?basedir}; APP_PKG=${2:?package}
T=$BASEDIR/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/android"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/android" "$T/classes" "$T/test-classes/com/android/tools"

RES_ARGS=(); PKGS=()
unpack() { # $1 aar, $2 classes dir
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local d=$T/aar/$name
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that Debian's aapt (v1) rejects:
    #  <id name="x"/>                          -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> inside declare-styleable -> drop format
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
    #  forward references "@id/x" in layouts (material 1.4.0) -> "@+id/x"
    find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    RES_ARGS+=(-S "$d/res")
  fi
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/assets" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  return 0
}
ASSET_ARGS=()
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

APP_RES=$BASEDIR/src/main/res
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
cp "$MANIFEST" "$T/android/AndroidManifest.xml"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets" "${ASSET_ARGS[@]}")

# App res first: with several -S the leftmost wins.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/android/AndroidManifest.xml" \
  -S "$APP_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -F "$T/android/resources.ap_"

# src/main/java/com/flyco/tablayout/R$string.java is that package's R.string:
# the generated R of com.flyco.tablayout leaves its own string class out.
perl -0pi -e 's/\n    public static final class string \{.*?\n    \}//s' "$T/generated-sources/r/com/flyco/tablayout/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/android/AndroidManifest.xml
android_merged_resources=$APP_RES
android_merged_assets=$BASEDIR/src/main/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(ls "$T"/aars/main | wc -l) main AARs, $(echo "$EXTRA" | tr ':' '\n' | wc -l) library R packages"
