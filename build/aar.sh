#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (main ones onto target/classes, test ones onto target/test-classes), then makes R and
# the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target
res=()
pkgs=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t"/aar/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$scope" = test ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
        d=$t/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
        if [ "$scope" = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            [ -f "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
        fi
    done
done
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.quararen.dailyverses
PROPS
