#!/usr/bin/env bash
# Does the Android build tools' part for Maven: unpacks the aars that Maven copied to target/aars
# and target/test-aars, puts their classes on the class paths, makes the R classes and
# resources.ap_ with Debian's aapt, and writes Robolectric's test_config.properties.
# Run by mvn in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/generated-sources/aapt" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
    # androidx.core's attributes clash with support-compat 27's: its classes only
    if [ -d "$aar/res" ] && [ "$package" != androidx.core ]; then
        res+=(-S "$aar/res")
    fi
done
for file in "$target"/test-aars/*.aar; do
    unzip -qo -p "$file" classes.jar > "${file%.aar}.jar"
    unzip -qo "${file%.aar}.jar" -d "$target/test-classes"
done

aapt package -f -m -J "$target/generated-sources/aapt" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru3ch.ncforza
PROPERTIES
