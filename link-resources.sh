#!/bin/sh
# Called by the pom at generate-sources, once Maven has copied the AARs into target/aar.
# Unzips each AAR, puts its classes.jar into target/classes, and links src/main/res with the
# AARs' res/ into R (for the app and each AAR's package) and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
res="-S ../src/main/res"
packages=""
for aar in aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d classes
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
