#!/bin/bash
# Links the app's resources and the AARs' resources with Debian's aapt, generates the R classes,
# unpacks the AARs' classes for compiling and testing, and writes Robolectric's test config.
set -e
BASE="$1"; OUT="$2"
AAR="$OUT/aar"; EXP="$OUT/aar-exploded"; GEN="$OUT/generated-sources/r"; ASSETS="$OUT/assets"
rm -rf "$EXP" "$GEN" "$ASSETS"; mkdir -p "$EXP" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"
RES_ARGS=(); PKGS=()
for f in "$AAR"/*.aar; do
  [ -e "$f" ] || continue
  d="$EXP/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  [ -f "$d/classes.jar" ] && (cd "$OUT/classes" && unzip -qo "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$OUT/classes" && unzip -qo "$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # this aapt wants <item type="id" name="x"/> where some AARs write <id name="x"/>
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g'
    # nor a format on a redeclared android: attribute, nor an @id that a layout declares further down
    grep -rl '<attr format="[a-z|]*" name="android:' "$d/res" | xargs -r sed -i 's|<attr format="[a-z|]*" name="android:|<attr name="android:|g'
    find "$d/res" -path '*/layout*' -name '*.xml' | xargs -r sed -i 's|"@id/|"@+id/|g'
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
# jqMath 0.4.9 (the math page's typesetting) and jQuery, which it needs, from the npm registry:
# fetched once into $OUT/npm (kept between builds, so later builds work offline), then copied
# into the page's folder of the merged assets
NPM="$OUT/npm"; JQ="$ASSETS/html/jqmath"
if [ ! -f "$NPM/jqmath-0.4.9.tgz" ] || [ ! -f "$NPM/jquery-3.7.1.tgz" ]; then
  mkdir -p "$NPM"; (cd "$NPM" && npm pack --silent --prefer-offline jqmath@0.4.9 jquery@3.7.1 >/dev/null)
fi
mkdir -p "$JQ"
tar xzf "$NPM/jqmath-0.4.9.tgz" -O package/dist/jqmath.js > "$JQ/jqmath.js"
tar xzf "$NPM/jqmath-0.4.9.tgz" -O package/LICENSE > "$JQ/jqmath-LICENSE"
tar xzf "$NPM/jquery-3.7.1.tgz" -O package/dist/jquery.min.js > "$JQ/jquery.min.js"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$ASSETS" --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -F "$OUT/resources.ap_" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"}
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=com.zalladex.grammarlib
P
