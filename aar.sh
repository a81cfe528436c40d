#!/bin/bash -e
# Unpacks the AARs, links the resources with Debian's aapt, writes Robolectric's test config.
T=$PWD/target; mkdir -p $T/x $T/gen $T/test-classes/com/android/tools
S=() P=()
for a in $T/dependency/*.aar; do
  d=$T/x/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then
    rm -rf $d/res/*-v[3-9][0-9]
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
# aapt's API 29 framework lacks dataExtractionRules (API 31).
sed '/dataExtractionRules/d' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M $T/AndroidManifest.xml -S src/main/res "${S[@]}" -J $T/gen \
  -F $T/resources.apk -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${P[*]}")
rm $T/gen/com/example/restorecredentialspoc/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $T/resources.apk $T/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
