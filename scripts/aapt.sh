#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes), links the app's
# resources with Debian's aapt into target/resources.ap_ and R.java, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
# aapt also writes a Manifest class for the custom permissions; the code keeps its own.
rm -f "$T/generated-sources/r/com/garmelix/app/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garmelix.app
CONF
