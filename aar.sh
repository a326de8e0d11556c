#!/bin/bash
# Called by maven-antrun-plugin with every AAR dependency: unpacks their classes.jar into target/classes,
# runs aapt over app + AAR resources (R for the app, com.crownaps.speedtest and each AAR package),
# and writes the config through which Robolectric finds the built resources.
set -e
T=target; rm -rf $T/aar $T/gen; mkdir -p $T/classes/com/android/tools $T/gen
S=(); P=com.crownaps.speedtest; n=0
for a in "$@"; do
  d=$T/aar/$((++n)); mkdir -p $d
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.apk --extra-packages $P
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cyriria.kcomedynights\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.apk" > $T/classes/com/android/tools/test_config.properties
