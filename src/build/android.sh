#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that maven-dependency-plugin copied (compile-scope classes
# into target/classes, test-scope ones into target/test-classes), makes R for our package, com.vk.sdk and
# ru.soltalix.internal plus the resource apk with Debian's aapt, tells Robolectric where that apk is,
# and makes the test JVM's hosts file and the key store of the VK API stand-in.
set -eu
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
for scope in compile test; do
  for aar in "$t/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d="$t/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ "$scope" = compile ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.vk.sdk:ru.soltalix.internal -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.alterio.sdk\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
printf '127.0.0.1 api.vk.com localhost\n' > "$t/hosts"
rm -f "$t/vk-api.p12"
keytool -genkeypair -alias api.vk.com -keyalg RSA -dname CN=api.vk.com -ext SAN=dns:api.vk.com -validity 3650 \
  -storetype PKCS12 -keystore "$t/vk-api.p12" -storepass changeit -keypass changeit 2>/dev/null
