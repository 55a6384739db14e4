#!/usr/bin/env bash
# Does for Maven what the Android build would: puts the AARs' classes on the class paths and makes
# R and the resource APK with Debian's aapt, then tells Robolectric where they are.
# Usage: android-res.sh BUILD_DIR BACKEND_PORT (run by pom.xml at generate-sources).
set -euo pipefail
B=$1
PORT=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$B/classes" "$B/test-classes/com/android/tools"
rm -rf "$B/res" "$B/gen"
mkdir -p "$B/gen"
cp -r "$ROOT/src/main/res" "$B/res"
# The url strings point at the backend stand-in on this machine.
sed -i "s/\${backend.port}/$PORT/g" "$B"/res/values*/*.xml

res=()
pkgs=()
for aar in "$B"/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    # androidx.test's AARs serve the tests only.
    case "$(basename "$d")" in
        androidx.test*) dest="$B/test-classes" ;;
        *) dest="$B/classes" ;;
    esac
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$dest"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$B/res" "${res[@]}" \
    -I "$FW" \
    -J "$B/gen" \
    -F "$B/resources.ap_" \
    --extra-packages "$extra"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=beldedor.solutions.teva
PROPS
