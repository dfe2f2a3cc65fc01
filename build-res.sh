#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs, puts their classes in target/classes, makes R
# and the resources APK with Debian's aapt, and tells Robolectric where they are.
set -eu
t=target
mkdir -p $t/aar-x
res=()
pkgs=()
for aar in $t/aar/*.aar; do
	d=$t/aar-x/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
	if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
	fi
done
rm -rf $t/r && mkdir -p $t/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
	"$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" com.renlavio.muvissantarjemputonline \
	> $t/classes/com/android/tools/test_config.properties
