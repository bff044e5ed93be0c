#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of every AAR on the class path, links the app's and the
# libraries' resources with Debian's aapt into R classes and target/resources.ap_, and tells Robolectric where
# they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-x $T/aar-res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
resdirs=() packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  unzip -qqo "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -qqo "$x/classes.jar" -d $T/classes -x 'META-INF/*'
  for lib in "$x"/libs/*.jar; do [ -f "$lib" ] && unzip -qqo "$lib" -d $T/classes -x 'META-INF/*'; done
  if [ -s "$x/R.txt" ] && [ -d "$x/res" ]; then
    cp -r "$x/res" $T/aar-res/$name
    rm -rf $T/aar-res/$name/values-v3[1-9]* $T/aar-res/$name/*-v3[1-9]
    find $T/aar-res/$name -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    resdirs+=(-S $T/aar-res/$name)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p src/main/assets
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A src/main/assets --auto-add-overlay ${extra:+--extra-packages $extra} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.uk.best.cross.word.game
PROPS
