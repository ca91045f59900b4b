#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, links all resources
# with Debian's aapt (R for the app and every library package), writes R2, and tells
# Robolectric where the resource APK and the manifest are.
set -euo pipefail
out="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
manifest="$base/src/main/AndroidManifest.xml"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/aar-unpacked" "$out/generated-sources/r" "$out/test-config/com/android/tools"

res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$out/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' || true
    touch "$dir"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_"

app_r="$out/generated-sources/r/com/calteto/radiofx_kernel/R.java"
sed -e 's/\bclass R\b/class R2/' -e 's/\bR()/R2()/' "$app_r" > "$(dirname "$app_r")/R2.java"

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.calteto.radiofx_kernel
PROPS
