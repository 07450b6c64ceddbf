#!/bin/sh
# Compiles an Android module's resources with Debian's aapt, together with the res/ folders of
# every AAR unpacked by the aars module, into <out>/resources.ap_ and writes R for the module's
# package and for each AAR package into <gen>. With R2=1 it also writes R2, a copy of the
# module's R under the name R2 (ButterKnife's bindings read it).
# Usage: aapt.sh <manifest> <res dir> <gen dir> <out dir> [R2]
set -e
manifest=$1; res=$2; gen=$3; out=$4; r2=$5
aars=$(dirname "$0")/aars/target/aar
set --
packages=
for d in "$aars"/*; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -d "$d/res" ]; then
        set -- "$@" -S "$d/res"
    fi
    packages="$packages${packages:+:}$pkg"
done
mkdir -p "$gen" "$out"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "$@" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$gen" -F "$out/resources.ap_"
if [ "$r2" = R2 ]; then
    own=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    dir="$gen/$(echo "$own" | tr . /)"
    sed 's/\bclass R\b/class R2/; s/\bR()/R2()/' "$dir/R.java" > "$dir/R2.java"
fi
