#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt (1) and readies the AARs for javac and
# Robolectric. Maven runs it in generate-sources, after copy-dependencies put the AARs in
# target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aapt/gen" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

LIB_RES=()
LIB_RTXT=()
for scope in main test; do
    for aar in "$T/aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$T/aar/$name"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Test-only AARs (androidx.test:monitor, from Robolectric) go to the tests' classes.
        classes="$T/classes"
        [ "$scope" = test ] && classes="$T/test-classes"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
        if [ -d "$dir/res" ]; then LIB_RES+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then LIB_RTXT+=("$dir"); fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${LIB_RES[@]}" \
    -I "$FRAMEWORK" -J "$T/aapt/gen" --output-text-symbols "$T/aapt" -F "$T/app.apk"

# com.fenvelor.R and androidx.recyclerview.R are committed; every other library gets its R
# class from its own R.txt, with the values that the app's table gave.
python3 build/library_r.py "$T/aapt/R.txt" "$T/generated-sources/r" com.fenvelor androidx.recyclerview "${LIB_RTXT[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=com.fenvelor
PROPS
