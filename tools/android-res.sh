#!/usr/bin/env bash
# Build step run by Maven (antrun) at generate-sources: unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class paths, and runs
# Debian's aapt to make R and the resource apk that Robolectric loads.
set -euo pipefail
base=${1:?project dir}
t="$base/target"
mkdir -p "$t/tmp"
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  mkdir -p "$dest"
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar-unpacked/$scope/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$dest" || [ $? = 11 ]; }
      done
      touch "$dir"
    fi
  done
done
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$t"/aar-unpacked/main/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --custom-package com.diditransfer.tools \
  --extra-packages "$extra" -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
