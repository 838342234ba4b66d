#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in target/: unpacks each AAR that copy-dependencies put in
# aars/ (and test-aars/), puts its classes on the class path, and makes R.java and the resource apk
# with Debian's aapt; then tells Robolectric where the manifest and the apk are.
set -e
base=$1
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
unpack() {
  for f in "$1"/*.aar; do
    n=$(basename "$f" .aar)
    mkdir "aar/$n"
    unzip -qo "$f" -d "aar/$n"
    for j in "aar/$n/classes.jar" "aar/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack aars classes
unpack test-aars test-classes
res=()
pkgs=()
for d in aar/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.welratro.holoku\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
