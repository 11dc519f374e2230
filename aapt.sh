# Unpacks the aars that maven-dependency-plugin copied to target/aar: their classes go to target/classes,
# their resources to Debian's aapt, which builds target/res.apk (read by Robolectric) and the libraries' R classes.
set -e
cd target
mkdir -p classes r lib
res= packages=
for aar in aar/*.aar; do
  lib=lib/$(basename $aar .aar)
  rm -rf $lib && unzip -qo $aar -d $lib
  unzip -qo $lib/classes.jar -d classes
  [ -d $lib/res ] || continue
  # aapt 1 takes ids only as items and knows no android:lStar (its framework is API 29).
  sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' $lib/res/values/values.xml 2>/dev/null || true
  res="$res -S $lib/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $lib/AndroidManifest.xml)"
done
aapt package -f -m -J r --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk --custom-package androidx.core --extra-packages ${packages#:}
javac -d classes $(find r -name R.java)
