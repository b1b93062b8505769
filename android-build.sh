#!/usr/bin/env bash
# Android side of the Maven build (run by the pom at generate-sources): fetches the libraries that
# android-libs.txt lists, without their transitive dependencies, unpacks their classes into
# target/classes, builds the resources with aapt (R classes and resources.ap_) and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/aars" "$T/aar" "$T/aar-test" "$T/classes" "$T/test-classes/com/android/tools" "$T/tmp" "$T/assets" "$T/ids/values" "$T/generated-sources/r"
ln -sfn classes "$T/kotlin-classes"
ln -sfn test-classes "$T/kotlin-test-classes"

if [ ! -f "$T/aars/.fetched" ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>android-libs</artifactId><version>1</version><dependencies>'
    while IFS=: read -r group artifact version type scope; do
      echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>$type</type>"
      echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    done < android-libs.txt
    echo '</dependencies></project>'
  } > "$T/android-libs-pom.xml"
  mvn -B -q -f "$T/android-libs-pom.xml" \
    org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies -DoutputDirectory="$T/aars"
  touch "$T/aars/.fetched"
fi

if [ ! -f "$T/aar/.unpacked" ]; then
  # a fifth field "test" puts the library on the test classpath only, without resources
  while IFS=: read -r group artifact version type scope; do
    lib="$T/aars/$artifact-$version.$type"
    classes="$T/classes" dir="$T/aar/$artifact-$version"
    if [ "$scope" = test ]; then classes="$T/test-classes" dir="$T/aar-test/$artifact-$version"; fi
    if [ "$type" = jar ]; then unzip -qo "$lib" -d "$classes"; continue; fi
    unzip -qo "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    # aapt v1 reads neither <id name="x"/> nor a format on an android: attribute
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    fi
  done < android-libs.txt
  touch "$T/aar/.unpacked"
fi

resources=(-S src/main/res)
packages=()
for dir in "$T"/aar/*/; do
  if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# aapt v1 rejects a forward @id/ reference, so every referenced id is declared beforehand
{
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | sort -u \
    | sed -E 's#@id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$T/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${resources[@]}" -S "$T/ids" -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.zallatia.thelight
PROPS
