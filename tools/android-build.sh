#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources): turns the AARs that the dependency plugin
# copied into target/aars and target/test-aars into classes, runs aapt for R and the resource APK,
# and writes what Robolectric reads to find the app.
#   $1 = path of the android-all jar Maven resolved, $2 = its version
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

unpack_classes() { # $1 = unpacked AAR, $2 = output folder
    for j in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

res=""
pkgs=""
for a in $T/aars/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unpack_classes "$d" $T/classes
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
for a in $T/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$a")" ] && continue
    d=$T/aar-x/test-$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unpack_classes "$d" $T/test-classes
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
    -S src/main/res $res -A src/main/assets -J $T/generated-sources/r \
    --extra-packages "${pkgs#:}" -F $T/resources.ap_

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.solvedex.pongmobile
EOF
echo "org.robolectric\\:android-all\\:$2=$1" > $T/test-classes/robolectric-deps.properties
