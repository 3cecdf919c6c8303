#!/usr/bin/env bash
# aapt v1: R.java for the app and every library package, and resources.ap_ for Robolectric.
set -euo pipefail; src=$1 target=$2; aars=$target/aar out=$target/android gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk; mkdir -p "$out"
[ -f "$out/resources.ap_" ] && [ -z "$(find "$src/res" "$src/AndroidManifest.xml" "$aars" "$0" -newer "$out/resources.ap_" -print -quit)" ] && exit 0
for aar in "$aars"/*.aar; do dir=${aar%.aar}; rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$dir" || [ $? -eq 11 ]   # 11 = no res/
  [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec \
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +   # aapt v1 has no <id>
done
# The API 29 framework lacks newer android: attrs that AARs name (android:lStar): a tiny extra "android" package.
mkdir -p "$out/android-extra/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$out/android-extra/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$out/android-extra/res/values/attrs.xml"
aapt package -f -x -M "$out/android-extra/AndroidManifest.xml" -S "$out/android-extra/res" -F "$out/android-extra.apk"
res=(-S "$src/res"); pkgs=()            # the app's res first: the first -S wins
for dir in "$aars"/*/; do dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
cp "$src/AndroidManifest.xml" "$out/AndroidManifest.xml"; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$out/AndroidManifest.xml" \
  -I "$framework" -I "$out/android-extra.apk" "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -J "$gen" -F "$out/resources.ap_" \
  2> >(grep -vE 'ResourceType W .*(beyond type entryCount|entry count inconsistent)' >&2)
