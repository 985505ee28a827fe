#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes where javac and surefire see them,
# and runs aapt over the app's res/ plus every AAR's res/.
# Usage: android-res.sh <build-dir> <manifest> <app-res-dir> [<java-src-dir>]
# Reads: <build-dir>/aar-files/main/*.aar   (compile/runtime scope, copied by maven-dependency-plugin)
#        <build-dir>/aar-files/all/*.aar    (every scope, test included)
# Writes: <build-dir>/aar/<name>/...        (unpacked AARs)
#         <build-dir>/classes/              (classes.jar + libs/*.jar of main-scope AARs)
#         <build-dir>/aar-test-classes/     (classes of test-only AARs, e.g. androidx.test:monitor)
#         <build-dir>/generated-sources/r/  (R.java for the app and for each AAR package)
#         <build-dir>/resources.ap_         (binary resources + manifest, read by Robolectric)
set -euo pipefail
export LC_ALL=C   # stable glob order, so the -S order (= overlay priority) is the same everywhere

BUILD=$1
MANIFEST=$2
APP_RES=$3
JAVA_SRC=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$BUILD/aar
rm -rf "$AAR_DIR" "$BUILD/aar-test-classes" "$BUILD/generated-sources/r"
mkdir -p "$AAR_DIR" "$BUILD/classes" "$BUILD/aar-test-classes" "$BUILD/generated-sources/r"

RES_ARGS=()
PKGS=()

uz() { # unzip; exit status 11 ("no matching files", e.g. nothing to exclude) is fine
    unzip -qq -o "$@" || [ $? -eq 11 ]
}

patch_res() { # <aar name> <unpacked dir>: known resource clashes between AARs
    case "$1" in
        uk.co.samuelwall.material-tap-target-prompt-1.10.0)
            # It defines iconTint (reference) and iconTintMode (enum) at top level; appcompat-v7 26+
            # defines both too (iconTint as color): aapt stops with 'already defined with incompatible
            # format'. Drop its definitions; its PromptView styleable then uses appcompat's attrs
            # (the enum values are the same numbers).
            sed -i -e '/<attr format="reference" name="iconTint"\/>/d' \
                   -e '/<attr format="enum" name="iconTintMode">/,/<\/attr>/d' \
                "$2/res/values/values.xml"
            ;;
    esac
}

unpack() { # <aar file> <class output dir>
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$AAR_DIR/$name
    mkdir -p "$dir"
    uz "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && uz "$jar" -d "$out" -x 'META-INF/*'
    done
    patch_res "$name" "$dir"
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # An R class is needed for every library whose R.txt lists resources (its code reads them).
    if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then
        PKGS+=("$pkg")
    fi
}

shopt -s nullglob
for aar in "$BUILD"/aar-files/main/*.aar; do
    unpack "$aar" "$BUILD/classes"
done
for aar in "$BUILD"/aar-files/all/*.aar; do
    [ -f "$BUILD/aar-files/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$BUILD/aar-test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    -S "$APP_RES" "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" \
    -J "$BUILD/generated-sources/r" \
    --extra-packages "$EXTRA" \
    -F "$BUILD/resources.ap_"

# A generated class committed under the java sources (the app's Manifest) is the one compiled.
if [ -n "$JAVA_SRC" ]; then
    (cd "$BUILD/generated-sources/r" && find . -name '*.java') | while read -r f; do
        if [ -f "$JAVA_SRC/$f" ]; then rm -f "$BUILD/generated-sources/r/$f"; fi
    done
fi

echo "android-res: $(ls "$AAR_DIR" | wc -l) AARs, R for app + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
