#!/usr/bin/env bash
# Installs what the build needs and a new machine lacks; safe to run again (about a second once done).
#  - Debian's aapt and framework-res.apk: android-prep.sh makes R.java and the resources APK with them
#  - from npm (one tarball each, sha512-checked, one folder kept, under .deps/):
#      react-native 0.57.8            package/android: a Maven-layout repository with the RN AAR (pom.xml names it)
#      react-native-code-push 5.5.2   Java sources, a source root of the build
#      react-native-linear-gradient 2.5.3  Java sources, a source root of the build
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO="sudo"
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends aapt android-framework-res unzip
fi

# fetch NAME VERSION SHA512_HEX DEST FOLDER_IN_PACKAGE
fetch() {
  local name=$1 version=$2 sha=$3 dest=$4 sub=$5 tgz
  [ -f "$dest/.ok-$version" ] && return 0
  rm -rf "$dest"; mkdir -p "$dest"
  tgz=$(cd "$dest" && npm pack "$name@$version" --silent)
  echo "$sha  $dest/$tgz" | sha512sum -c --quiet -
  tar -xzf "$dest/$tgz" -C "$dest" --strip-components=1 "package/$sub"
  rm -f "$dest/$tgz"
  touch "$dest/.ok-$version"
}

# the hex form of each version's dist.integrity in the npm registry
fetch react-native 0.57.8 \
  2ba0c03133d3abe9715580bbdf2e0a87f6e02da8dd7416882b3c2c55e57824ea12d4576ae3cfc84970f7bc0a55fb1fbf2015535e7ad3f6a940fbd53a30c642a8 \
  .deps/react-native android
fetch react-native-code-push 5.5.2 \
  8415c6841e83715ab09cde2358770209406ddc63280bf159fb2b3f9a51cc691f7af7aa0a6efe62a16f260051cc0ad3d1a5d96dd8a7a8e8ca0b04c1e28134b3ba \
  .deps/code-push android/app/src/main/java
fetch react-native-linear-gradient 2.5.3 \
  5ddbacace5d796423ec90a545bb60b7a2abd719881c24bd05f85c49073d5ac9f47e3b82c2a676007039b91907305050fd1d28afd283a695a444c48ace30e376d \
  .deps/linear-gradient android/src/main/java
echo "setup ok: $(aapt version)"
