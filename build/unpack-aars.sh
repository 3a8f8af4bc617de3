#!/usr/bin/env bash
# Unpacks the AARs that libs/pom.xml copied: classes.jar and libs/*.jar into target/classes (the jar the
# app module compiles against), res/ and the manifest into target/aar/NAME for aapt; the test-only AARs
# (androidx.test) into target/test-aar-classes for surefire. An AAR already unpacked is left as it is.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar" "$target/test-aar-classes"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ -d "$dir" ]; then continue; fi
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        monitor-*|espresso-idling-resource-*) classes="$target/test-aar-classes" ;;
        *) classes="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    rm -rf "$dir"/classes.jar "$dir"/libs "$dir"/jni
    # aapt v1 refuses a format on attributes of the android: namespace (constraintlayout)
    if [ -f "$dir/res/values/values.xml" ]; then sed -i -E 's/<attr format="[a-z|]+" name="android:([A-Za-z]+)"\/>/<attr name="android:\1"\/>/g' "$dir/res/values/values.xml"; fi
done
