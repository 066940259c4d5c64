#!/usr/bin/env bash
# Android resources for the JVM build, run by Maven in generate-sources.
# Unpacks every AAR that Maven copied to target/aars and puts its classes on the class path (target/classes),
# then runs Debian's aapt over the app's and the AARs' resources: R classes for the app, for each
# AAR's package and for the push SDK pieces (re.notifica), and the resources apk Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"

res_args=()
packages=(re.notifica)
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar" && rm -rf META-INF)
  done
  [ -d "$aar"res ] && res_args+=(-S "$aar"res)
  if [ -f "$aar"AndroidManifest.xml ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
