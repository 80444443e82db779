#!/bin/bash
# Runs from the project directory (called by maven-antrun-plugin in generate-sources).
# Input : target/aar/aars.txt  - the AAR files, ':'-separated, in Maven's order (dependency:build-classpath)
# Output: target/generated-sources/r/**/R.java  - R for the app package and for every library package
#         target/resources.ap_                   - binary resource apk for Robolectric
#         target/aar/aar.properties              - aar.classpath (':'-list) and aar.classpath.list (','-list)
set -euo pipefail
T=target
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }

res=(-S src/main/res)     # first -S wins: app, then libraries in Maven order
[ -d src/test/res ] && res+=(-S src/test/res)   # test data only
pkgs=()
jars=()
mapfile -t aars < <(tr : "\n" < "$T/aar/aars.txt")
for aar in "${aars[@]}"; do
  d="$T/aar/$(basename "$aar" .aar)"
  [ -f "$d/AndroidManifest.xml" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && jars+=("$PWD/$j"); done
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${res[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

{
  echo "aar.classpath=$(IFS=:; echo "${jars[*]}")"
  echo "aar.classpath.list=$(IFS=,; echo "${jars[*]}")"
} > "$T/aar/aar.properties"
