#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, links the app's and
# the AARs' resources with Debian's aapt2 into target/resources.ap_ (the apk Robolectric loads,
# assets included) and writes the R classes of the libraries. The ids of the two committed R.java
# files are pinned from those files.
set -euo pipefail
cd "$(dirname "$0")/.."
APP=com.quaverex.urbexguidepremium
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf $T/aar-unpacked $T/res-flat $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/res-flat $T/generated-sources/r $T/classes $T/test-classes

libs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
        libs+=($T/res-flat/$name.zip)
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    unzip -q -o -p "$aar" classes.jar > $T/test-aar-classes.jar
    unzip -q -o $T/test-aar-classes.jar -d $T/test-classes
done

aapt2 compile --dir src/main/res -o $T/res-flat/app.zip

# One pin per constant of the committed R files; a style's '_' is a '.' in its resource name.
for r in src/main/java/com/quaverex/urbexguidepremium/R.java src/main/java/androidx/cardview/R.java; do
    awk -v pkg=$APP '
        /static final class/ { type = $5 }
        /static final int [A-Za-z_0-9]+ = [0-9]+;/ && type != "styleable" {
            name = $5; value = $7; sub(/;/, "", value)
            if (type == "style") gsub(/_/, ".", name)
            printf "%s:%s/%s = 0x%08x\n", pkg, type, name, value
        }' "$r"
done > $T/stable-ids.txt

# The packages whose R classes the library classes use, but for android, the app and cardview,
# whose R classes are committed.
packages=$(find $T/aar-unpacked -name '*.jar' -exec unzip -p {} '*.class' \; 2>/dev/null \
    | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed 's#/R\$.*##' | sort -u \
    | grep -vxE "android|${APP//./\/}|androidx/cardview" | tr / . | paste -sd:)

aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
    "${libs[@]}" -R $T/res-flat/app.zip --auto-add-overlay --stable-ids $T/stable-ids.txt \
    -A src/main/assets --java $T/generated-sources/r --extra-packages "$packages"
rm -rf $T/generated-sources/r/${APP//./\/}
