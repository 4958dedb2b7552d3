#!/bin/bash
# Run by Maven before compiling: puts the aars' classes on the classpath, compiles the resources with
# Debian's aapt (R.java only for the aar packages; the app's R and androidx.recyclerview.R are kept by
# hand), and makes the run's setting for the station stand-in: a hosts file, a certificate, no
# caching of failed lookups.
set -e
cd target
for f in aar/*.aar aar-test/*.aar; do
  n=${f%.aar}; out=classes; [ "${f%%/*}" = aar-test ] && out=test-classes
  rm -rf $n; unzip -qo $f -d $n; mkdir -p $out
  for j in $n/classes.jar $n/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
done

res=(); pkgs=()
for n in aar/*/; do
  [ -d $n/res ] || continue
  find $n/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S $n/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)
  [ $p = androidx.recyclerview ] || pkgs+=($p)
done

# framework-res.apk is API 29 and lacks android:attr/lStar, which androidx.core uses.
mkdir -p lstar/res/values
echo '<manifest package="android"/>' > lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > lstar/res/values/attrs.xml
aapt package -f -x -M lstar/AndroidManifest.xml -S lstar/res -F lstar.apk

rm -rf generated-sources/r; mkdir -p generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I lstar.apk -S ../src/main/res "${res[@]}" \
  -m -J generated-sources/r --custom-package ${pkgs[0]} --extra-packages $extra -F resources.ap_ 2> aapt.log || { cat aapt.log; exit 1; }

echo '127.0.0.1 ssl.aloncast.com localhost' > hosts
echo 'networkaddress.cache.negative.ttl=0' > java.security
[ -f station.jks ] || keytool -genkeypair -keystore station.jks -storepass station -alias station \
  -keyalg RSA -dname CN=ssl.aloncast.com -ext SAN=dns:ssl.aloncast.com -validity 3650 2>/dev/null
