#!/usr/bin/env bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied every AAR to $AARS/<groupId>.<artifactId>.aar:
#  1. unzips each AAR into $AAR_DIR and its classes.jar and libs/*.jar into target/classes (javac and surefire see them)
#  2. Debian's aapt makes, from the app's res/ and every AAR's res/, R.java for the manifest package, for every AAR
#     package with resources and for $MORE_PKGS, and the resources APK that Robolectric loads
set -euo pipefail
AARS=$1 AAR_DIR=$2 MANIFEST=$3 RES=$4 GEN=$5 APK=$6 CLASSES=$7 MORE_PKGS=${8:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "aapt or framework-res missing: run scripts/setup.sh" >&2; exit 1; }

# unzip: 1 = warnings (Bugly's classes.jar is an empty zip), 11 = nothing matched
uz() { local rc=0; unzip -qqo "$@" || rc=$?; [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ] || exit $rc; }

mkdir -p "$CLASSES"
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR"
for a in "$AARS"/*.aar; do uz "$a" -d "$AAR_DIR/$(basename "$a" .aar)"; rm -rf "$AAR_DIR/$(basename "$a" .aar)/jni"; done
rm -rf "$AARS"   # copy-dependencies never deletes: a dropped AAR must not linger
res_args=(-S "$RES")
IFS=: read -r -a extra <<< "$MORE_PKGS"
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && uz "$j" -d "$CLASSES"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$APK" --extra-packages "$(printf '%s\n' "${extra[@]}" | grep . | sort -u | paste -sd:)"
# the Manifest classes of both packages are the project's own sources
find "$GEN" -name Manifest.java -delete
