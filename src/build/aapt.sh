#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their classes go into target/classes, their resources join
# ours in one aapt run that writes com.application.R, each library's R and the resource apk.
# Arguments: AAR folder, build folder, framework apk to link against, resource apk to write.
set -euo pipefail
aars=$1 target=$2 framework=$3 apk=$4
base=$(cd "$(dirname "$0")/../.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$(dirname "$apk")"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir="$target/unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$apk"
