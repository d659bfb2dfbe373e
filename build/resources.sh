#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs of target/aar, puts their classes into the class
# output, mends what Debian's aapt (v1) can't read in their res/, then has aapt make R for the app and
# for each library package, and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/aar-ids $T/generated-sources/r
mkdir -p $T/aar-x $T/aar-ids/res/values $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

res_dirs=(-S src/main/res -S $T/aar-ids/res)
packages=()
for aar in $T/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes
    done
    if [ -d "$dir/res" ]; then
        res_dirs+=(-S "$dir/res")
        # aapt v1: <id name="x"/> in values, and a format on an android: attr in a styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Layouts of the libraries refer to ids declared further on: declare them all up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aar-x/*/res/layout* 2>/dev/null | sed 's#@+id/##' | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > $T/aar-ids/res/values/ids.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_dirs[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=jalmelor.mybusservicesp
PROPS
