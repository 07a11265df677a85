#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root, after
# maven-dependency-plugin copied every AAR of the closure into target/aar/.
#  1. unzips each AAR into target/aar-x/<name>/
#  2. unzips its classes.jar (+ libs/*.jar) into target/classes, which is on
#     kotlinc's, javac's and surefire's class paths
#  3. runs aapt over the app's res plus every AAR's res: R.java for the app and
#     for every library package (--extra-packages), and target/resources.ap_
#     (resources.arsc + binary manifest) that Robolectric loads.
set -euo pipefail
T=${1:-target}
AARS=$T/aar X=$T/aar-x CLASSES=$T/classes GEN=$T/generated-sources/r AP=$T/resources.ap_
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || {
  echo "aapt or $FRAMEWORK missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$X" "$CLASSES" "$GEN" "$T/test-manifest"
res=() pkgs=()
for aar in "$AARS"/*.aar; do
  n=$(basename "$aar" .aar); d=$X/$n
  mark=$CLASSES/.aar-$n.done            # dies with target/classes
  if [ ! -f "$mark" ] || [ "$aar" -nt "$mark" ]; then
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES"; fi
    done
    # aapt v1 fixes: it lacks android:lStar (API 31; its framework-res is API 29)
    # and the aapt2-only <id name=".."/> shorthand
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    fi
    touch "$mark"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# The .ap_ only serves Robolectric: add what ui-test-manifest would merge into a
# debug build (ComponentActivity, the host of createComposeRule()).
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > $T/test-manifest/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $T/test-manifest/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$AP" --extra-packages "$extra"
