#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied into
# target/aars and target/test-aars, puts their classes into target/classes and target/test-classes,
# and has Debian's aapt make R (the app's and each library's) and target/app.apk, the resources
# and manifest that Robolectric reads.
set -e
cd "$(dirname "$0")/target"
res=()
packages=()
for aar in aars/*.aar test-aars/*.aar; do
  dir=$PWD/${aar%.aar}
  classes=$PWD/classes
  [[ $aar == test-* ]] && classes=$PWD/test-classes
  rm -rf "$dir" && mkdir -p "$dir" "$classes"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [[ $aar == aars/* && -d $dir/res ]]; then
    res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -A ../src/main/assets -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F app.apk
