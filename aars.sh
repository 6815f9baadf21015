#!/bin/sh
# Run by Maven (pom.xml). Maven puts no AAR on a class path, so this copies the AARs below through a
# POM of their own, unpacks their classes into target/classes or target/test-classes, and makes each
# one's R class from R.txt, ids unique and from 0x7f000000 on, as View.setTag wants.
set -e
# What the main code needs
main="
androidx.compose.runtime:runtime-android:1.7.7
androidx.compose.ui:ui-android:1.7.7
androidx.compose.ui:ui-graphics-android:1.7.7
androidx.compose.ui:ui-geometry-android:1.7.7
androidx.compose.ui:ui-unit-android:1.7.7
androidx.compose.ui:ui-util-android:1.7.7
androidx.compose.foundation:foundation-layout-android:1.7.7
androidx.compose.foundation:foundation-android:1.7.7"
# What the tests need to host WaveView in an Activity
tests="
androidx.compose.runtime:runtime-saveable-android:1.7.7
androidx.compose.ui:ui-text-android:1.7.7
androidx.activity:activity:1.9.3
androidx.activity:activity-compose:1.9.3
androidx.core:core:1.13.1
androidx.core:core-ktx:1.13.1
androidx.lifecycle:lifecycle-runtime-android:2.8.3
androidx.lifecycle:lifecycle-runtime-compose-android:2.8.3
androidx.lifecycle:lifecycle-viewmodel-android:2.8.3
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.3
androidx.savedstate:savedstate:1.2.1
androidx.customview:customview-poolingcontainer:1.0.0
androidx.arch.core:core-runtime:2.2.0
androidx.test:monitor:1.8.0"
# One line of the POM: $1 is group:artifact:version, $2 the class folder that the AAR goes to.
item() {
    echo $1 | sed "s|\(.*\):\(.*\):\(.*\)|<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type><outputDirectory>$2</outputDirectory></artifactItem>|"
}
mkdir -p target/aar
{
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId>'
    echo '<version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId>'
    echo '<version>3.8.1</version><configuration><artifactItems>'
    for c in $main; do item $c classes; done
    for c in $tests; do item $c test-classes; done
    echo '</artifactItems></configuration></plugin></plugins></build></project>'
} > target/aar/pom.xml
mvn -B -q -f target/aar/pom.xml dependency:copy
i=0
for a in target/aar/*/*.aar; do
    i=$((i + 1)); t=target/aar/$i
    unzip -qo $a classes.jar R.txt AndroidManifest.xml -d $t
    unzip -qo $t/classes.jar -d target/$(basename $(dirname $a))
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/AndroidManifest.xml)
    sort -s -k2,2 $t/R.txt | awk -v p=$p -v b=$((0x7f000000 + i * 65536)) '
        BEGIN { print "package " p "; public final class R {" }
        $2 != c { if (c) print "}"; c = $2; print "public static final class " c " {" }
        $1 == "int[]" { $1 = $2 = ""; $3 = $3 " ="; print "public static int[]" $0 ";"; next }
        { print "public static int " $3 " = " ($2 == "styleable" ? $4 : b + NR) ";" }
        END { if (c) print "}"; print "}" }' > $t/R.java
done
javac -nowarn -d target/classes target/aar/*/R.java
