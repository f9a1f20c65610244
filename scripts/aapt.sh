#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into the class folders, res/ for aapt)
# and runs aapt once to make R for the app and for each library whose code reads its own R.
set -e
T=target
RES=''
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
  [ -f "$a" ] || continue
  d=$T/aar/x/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  case $a in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  # unzip answers 11 for a jar that holds nothing but META-INF
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi
  case $a in */main/*) if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES="$RES -S $d/res"; fi ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:cn.pedant.SweetAlert:com.pnikosis.materialishprogress:com.onesignal:com.google.android.gms
