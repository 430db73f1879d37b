#!/bin/sh
# Puts the classes of the AARs that Maven copied on the class path (test ones on the test class
# path), makes R for the app and each library with Debian's aapt, and tells Robolectric where
# the manifest and the resource apk are.
set -e
T=$(pwd)/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/r"
res=""; pkgs=""
for dir in aar aar-test; do
    out=$T/classes; [ $dir = aar-test ] && out=$T/test-classes
    for f in "$T"/$dir/*.aar; do
        [ -f "$f" ] || continue
        d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -x "META-INF/*.kotlin_module" -d "$out" 2>/dev/null
        done
        [ $dir = aar-test ] && continue
        [ -d "$d/res" ] && res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/r" --extra-packages "${pkgs#:}" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cn.dorvovel.sixsixsix
END
