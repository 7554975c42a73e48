#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources): puts the AAR libraries on the class path and
compiles the resources with Debian's aapt.

Usage: android_resources.py <basedir>
- unpacks target/aars/main/*.aar (classes into target/classes) and target/aars/test/*.aar (classes
  into target/test-classes);
- copies src/main/res to target/res/app with a public.xml made from the checked-in R.java, so each
  resource keeps the id that R.java gives it;
- runs aapt over the app's and the libraries' res folders, writing target/resources.ap_ and the
  libraries' R classes to target/generated-sources/r (aapt's own app R is not kept);
- writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
APP_PACKAGE = "dev.welrero.port"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SKIP_PACKAGES = {APP_PACKAGE, "androidx.loader"}  # both have a checked-in R.java


def unpack(aar_dir, classes_dir, out_dir):
    """Unzips each AAR and its jars; returns [(package, res folder)] of those with resources."""
    libs = []
    os.makedirs(classes_dir, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(out_dir, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        # Kotlin finds top-level functions through META-INF/*.kotlin_module.
                        if entry != "META-INF/MANIFEST.MF":
                            z.extract(entry, classes_dir)
        rtxt = os.path.join(dest, "R.txt")
        res = os.path.join(dest, "res")
        manifest = os.path.join(dest, "AndroidManifest.xml")
        if os.path.isdir(res) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
            fix_library_res(res)
            libs.append((package, res))
    return libs


def fix_library_res(res):
    """aapt2-only forms that Debian's aapt does not read."""
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        fixed = fixed.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if fixed != text:
            open(path, "w", encoding="utf-8").write(fixed)


def defined_resources(res):
    """{(type, name)} of the resources that the app's res folder defines."""
    found = set()
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        path = os.path.join(res, folder)
        for file in os.listdir(path):
            full = os.path.join(path, file)
            if kind == "values":
                text = open(full, encoding="utf-8").read()
                for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|style|dimen|integer|bool)\s+name="([^"]+)"', text):
                    found.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), name))
                for name in re.findall(r'<item\s+name="([^"]+)"\s+type="id"', text):
                    found.add(("id", name))
            else:
                found.add((kind, file.split(".")[0]))
                if file.endswith(".xml"):
                    for name in re.findall(r'@\+id/([A-Za-z0-9_]+)', open(full, encoding="utf-8").read()):
                        found.add(("id", name))
    return found


def public_xml(r_java, defined):
    """public.xml lines pinning every defined resource to the id R.java gives it."""
    lines, kind = [], None
    for line in open(r_java, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m and m.group(1) != "R":
            kind = m.group(1)
        m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and (kind, m.group(1)) in defined:
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, m.group(1), m.group(2)))
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(lines) + "\n</resources>\n"


def main():
    libs = unpack(os.path.join(target, "aars", "main"), os.path.join(target, "classes"), os.path.join(target, "aar", "main"))
    unpack(os.path.join(target, "aars", "test"), os.path.join(target, "test-classes"), os.path.join(target, "aar", "test"))
    app_res = os.path.join(target, "res", "app")
    shutil.rmtree(app_res, ignore_errors=True)
    shutil.copytree(os.path.join(base, "src", "main", "res"), app_res)
    r_java = os.path.join(base, "src", "main", "java", *APP_PACKAGE.split("."), "R.java")
    defined = defined_resources(app_res)
    # aapt only pins ids that a values file declares, not those that a layout makes with @+id.
    with open(os.path.join(app_res, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n" + "".join('    <item type="id" name="%s"/>\n' % name
                                            for kind, name in sorted(defined) if kind == "id") + "</resources>\n")
    with open(os.path.join(app_res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write(public_xml(r_java, defined))
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = sorted({p for p, _ in libs} - SKIP_PACKAGES)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
               "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", app_res]
    for _, res in libs:
        command += ["-S", res]
    command += ["-J", gen, "--extra-packages", ":".join(packages), "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(command, check=True)
    for package in SKIP_PACKAGES:
        r = os.path.join(gen, *package.split("."), "R.java")
        if os.path.exists(r):
            os.remove(r)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
