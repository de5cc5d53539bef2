#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources, from the project's root.
# Maven has copied the AARs to target/aar-files; this unpacks them, puts their classes beside the
# project's (target/classes), and makes R (com.dranoto.sdk.R and the support libraries' own R) and
# the resource packages with Debian's aapt, one for each store build that Robolectric runs:
#   google       com.pang.hgpok.google
#   onestore-ex  com.pang.hgpok.onestore, R.bool.onestore_externalbilling true
#   onestore     com.pang.hgpok.onestore, R.bool.onestore_externalbilling false
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "build/android.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

rm -rf "$t/aar" "$t/generated-sources/r" "$t/robolectric"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for f in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# variant name, package, value of onestore_externalbilling (empty: the one in src/main/res)
variant() {
  local out=$t/robolectric/$1
  mkdir -p "$out/com/android/tools"
  sed "s/package=\"[^\"]*\"/package=\"$2\"/" src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"
  local overlay=()
  if [ -n "$3" ]; then
    mkdir -p "$out/res/values"
    printf '<resources>\n    <bool name="onestore_externalbilling">%s</bool>\n</resources>\n' "$3" > "$out/res/values/bools.xml"
    overlay=(-S "$out/res")
  fi
  aapt package -f -M "$out/AndroidManifest.xml" "${overlay[@]}" "${res[@]}" --auto-add-overlay \
    -I "$framework" -F "$out/resources.ap_"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dranoto.sdk\n' \
    "$out/AndroidManifest.xml" "$out/resources.ap_" > "$out/com/android/tools/test_config.properties"
}

aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -I "$framework" --custom-package com.dranoto.sdk --extra-packages "$extra"
variant google com.pang.hgpok.google ""
variant onestore-ex com.pang.hgpok.onestore true
variant onestore com.pang.hgpok.onestore ""
