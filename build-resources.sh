#!/bin/bash
# Run by Maven: unpacks the AARs, puts their classes on the class paths, makes R with aapt v1.
set -e
shopt -s nullglob
cd target/aar
for aar in */*.aar; do rm -rf "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in compile/*/classes.jar runtime/*/classes.jar; do unzip -qo "$jar" -d ../classes; done
for jar in test/*/classes.jar; do unzip -qo "$jar" -d ../test-classes; done
# syntax that aapt v1 can't read
sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g;
  s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' */*/res/values*/*.xml
sed -i 's#"@id/#"@+id/#g' */*/res/layout*/*.xml
res= packages=
for dir in compile/* runtime/*; do
  if [ -d "$dir/res" ]; then res="$res -S target/aar/$dir/res"; fi
  if [ -s "$dir/R.txt" ]; then packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"; fi
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res --extra-packages "${packages#:}" -J target/generated-sources/r -F target/resources.ap_
