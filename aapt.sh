#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and
# links every res folder with aapt into R.java (the app's and each library's) and resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for a in $T/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar-x/$n
    unzip -qo "$a" -d "$d"
    case $n in
        *.monitor-*|*.espresso-idling-resource-*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $dest
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=src/main/AndroidManifest.xml
android_merged_assets=src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.selnedex.kw.user
END
