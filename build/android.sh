#!/bin/bash
# Run by Maven (antrun, generate-sources) from the project's root, after copy-dependencies has put
# the AARs in target/aar (main) and target/aar-test (tests only).
# Puts their classes on the class paths, links the app's and their resources with Debian's aapt
# into R.java and a resources apk, and tells Robolectric where these are.
set -e
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # unpack <dir of AARs> <classes dir>
    for a in "$1"/*.aar; do
        d=${a%.aar}
        rm -rf "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
    done
    return 0
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/test-classes"

# Forms that only AAPT2 reads, rewritten in the unpacked copies for this aapt.
res=() pkgs=()
for d in "$t"/aar/*/; do
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=textr.tures.add
EOF
