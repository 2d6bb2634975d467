#!/bin/sh
# Links the app's resources with those of the AARs that Maven copied into target/aars (and target/test-aars),
# with Debian's aapt: writes the R classes into target/generated-sources/r and the resource package that
# Robolectric reads into target/resources.ap_. It also puts each AAR's classes on the class path.
# Usage (from pom.xml): sh tools/link-resources.sh <framework-res.apk>
set -e
FRAMEWORK=$1
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=""
PACKAGES=""
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename $a .aar)
    [ -d $d ] || unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
    for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
    if [ -d $d/res ]; then
        # aapt 1 does not know the <id name="..."/> tag of newer libraries.
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
        RES="$RES -S $d/res"
        PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)
        # The video library's R is in src/main/java with ids pinned in res/values/public.xml.
        [ "$PACKAGE" != com.github.rtoshiro.view.video ] && PACKAGES="$PACKAGES:$PACKAGE"
    fi
done
for a in $T/test-aars/*.aar; do
    unzip -p $a classes.jar > $T/test-aar-classes.jar && unzip -qo $T/test-aar-classes.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages ${PACKAGES#:} 2> $T/aapt.log || { cat $T/aapt.log; exit 1; }
