#!/usr/bin/env bash
# Build step (run by Maven in generate-sources, after the AARs are copied to target/aars):
# unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes), then
# makes R for the app and every library package and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out="$t/aar/$name"
    rm -rf "$out"
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    classes="$t/classes"
    case "$name" in androidx.test*) classes="$t/test-classes" ;; esac
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
    if [ -d "$out/res" ]; then
        res+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"
