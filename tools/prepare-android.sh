#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class paths, and makes R and the resources file with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
    [ "$scope" = main ] && out="$target/classes" || out="$target/test-classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 does not know the short <id name="x"/> tag.
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
            # nor the API 31 attribute android:lStar (core): its R field is added below.
            { grep -rl 'name="android:lStar"' "$dir/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" "${extra[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# core reads ColorStateListItem_android_lStar: give it the index of core's own lStar attr.
sed -i -E 's/^( *)public static (final )?int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' \
    "$target"/generated-sources/r/androidx/core/R.java

# Robolectric finds the app through this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.calmetec.rrms
EOF
