#!/bin/bash
# Builds the app and starts it under Robolectric through its test.
set -e
C=node_modules/@capacitor/android/capacitor/src/main
T=target
npm ci
for a in org.apache.ivy:ivy:2.5.3 org.robolectric:android-all:12.1-robolectric-8229987; do
  mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=$T
done
java -jar $T/ivy-2.5.3.jar -ivy ivy.xml -m2compatible -retrieve "$T/lib/[artifact]-[revision].[ext]"
for a in $T/lib/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  [ -d $d/res ] || continue
  aapt2 compile --dir $d/res -o $d.zip
  R="$R -R $d.zip"
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
aapt2 compile --dir $C/res -o $T/cap.zip
aapt2 compile --dir src/main/res -o $T/app.zip
aapt2 link -o $T/app.apk -I $T/android-all-12*.jar --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay $R -R $T/cap.zip -R $T/app.zip -A src/main/assets -A $C/assets \
  --java $T/gen --custom-package com.getcapacitor.android --extra-packages ${P#:}
L=$(echo $T/lib/*.jar $T/lib/*/classes.jar src/test/resources | tr ' ' :)
javac -d $T/classes -cp $L $(find src $T/gen $C/java -name '*.java')
java -cp $T/classes:$L org.junit.runner.JUnitCore cl.evmetra.nexococina.mesero.MainActivityTest
