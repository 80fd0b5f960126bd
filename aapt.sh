#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes into target/classes,
# and runs Debian's aapt to write R (app and library packages) and the resource APK.
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r; mkdir -p $out target/classes
S="-S src/main/res"; pk=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && (cd target/classes && jar xf ../../$j); done
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -f $d/R.txt ] && [ -s $d/R.txt ] && pk="$pk:$p"
done
rm -rf target/classes/META-INF
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $out --extra-packages "${pk#:}" -F target/classes/resources.ap_
