#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, where javac
# and surefire find them, and their resources go with the app's through Debian's aapt, which makes
# R and target/resources.ap_. Robolectric reads the app's resources through test_config.properties.
set -e
cd target
rm -rf aars generated-sources/r
mkdir -p aars classes generated-sources/r test-classes/com/android/tools
res=""
packages=""
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the <id name="..."/> tag.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
        res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "${packages#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=app.sql.playground
PROPERTIES
