#!/usr/bin/env bash
# Debian's aapt (v1) turns src/main/res and the AARs' res into R.java for the app and for every library
# package whose classes use their R, and into the resources apk that Robolectric loads (test_config.properties).
set -euo pipefail
main=$1 aars=$2 gen=$3 apk=$4
args=() packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if grep -rqsF "${package//.//}/R$" "$aars/../classes"; then packages+=("$package"); fi
done
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
    -A "$main/assets" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$apk"
