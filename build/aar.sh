#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar onto the class paths, then
# runs Debian's aapt to make R (the app's and the libraries') and the resource apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
# Up to date: nothing newer than the resource apk, so R and the classes stay untouched.
if [ -f "$t/resources.ap_" ] && [ -f "$t/test-classes/com/android/tools/test_config.properties" ] &&
    [ -z "$(find src/main/res src/main/AndroidManifest.xml "$t/aar/main" "$t/aar/test" build/aar.sh -newer "$t/resources.ap_" -print -quit)" ]; then
    exit 0
fi
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
unpack() { # $1 AAR folder, $2 classes folder, $3 "main" to collect resources
    for aar in "$t/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$1" = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
        x=$t/aar/x/$name
        rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
        for jar in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? = 11 ]
        done
        [ "$3" = main ] || continue
        # androidx.core's attrs clash with support-compat's; its R still comes through --extra-packages.
        [ -d "$x/res" ] && [ "$name" != androidx.core.core ] && res+=(-S "$x/res")
        if [ -s "$x/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack main "$t/classes" main
unpack test "$t/test-classes" test
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.elrevia
PROPS
