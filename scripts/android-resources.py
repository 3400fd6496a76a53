#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, compiles the
resources with Debian's aapt v1 into target/app.ap_ and the libraries' R classes, pins every app
resource to the id that the committed R.java gives it, and writes Robolectric's test_config."""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
unpacked = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
pins = os.path.join(target, "pins")
res = os.path.join(root, "src", "main", "res")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
app_r = os.path.join(root, "src", "main", "java", "ir", "bridelio", "user", "R.java")
lifecycle_r = os.path.join(root, "src", "main", "java", "androidx", "lifecycle", "runtime", "R.java")
apk = os.path.join(target, "app.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def committed_ids(path):
    """{(type, name): id} from a committed R.java."""
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"static int (\w+) ?= ?(0x[0-9a-f]+|\d+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_resources():
    """{(type, R name): resource name} of what src/main/res defines, and the ids made by @+id."""
    found, made = {}, set()
    for path in glob.glob(os.path.join(res, "*", "*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.splitext(os.path.basename(path))[0].split(".")[0]
        text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
        if folder == "values":
            for kind, n in re.findall(r'<(color|dimen|string|style|item type="id")\s+name="([^"]+)"', text):
                found[("id" if kind.startswith("item") else kind, n.replace(".", "_"))] = n
        else:
            found[(folder, name)] = name
            made.update(re.findall(r'@\+id/(\w+)', text))
    return found, made


def unpack_aars():
    packages, res_dirs = [], []
    shutil.rmtree(unpacked, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        out = os.path.join(unpacked, os.path.basename(aar)[:-4])
        zipfile.ZipFile(aar).extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
                text = open(values, encoding="utf-8").read()
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r"<attr \1", text)
                text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r"\1", text)
                open(values, "w", encoding="utf-8").write(text)
            res_dirs.append(os.path.join(out, "res"))
    return packages, res_dirs


def write_pins(ids, found, made):
    os.makedirs(os.path.join(pins, "values"), exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for name in sorted(made - {n for k, n in found if k == "id"}):
        if ("id", name) in ids:
            lines.append('    <item type="id" name="%s"/>' % name)
    pinned = {(k, n) for (k, n) in ids if (k, n) in found or (k == "id" and n in made)}
    for (kind, name) in sorted(pinned):
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, found.get((kind, name), name), ids[(kind, name)]))
    lines.append('    <public type="id" name="view_tree_lifecycle_owner" id="0x%08x"/>'
                 % committed_ids(lifecycle_r)[("id", "view_tree_lifecycle_owner")])
    lines.append("</resources>")
    open(os.path.join(pins, "values", "public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
    return pinned


def check(ids, pinned):
    """Fails the build when aapt gave a resource another id than the committed R.java."""
    generated = committed_ids(os.path.join(gen, "ir", "bridelio", "user", "R.java"))
    wrong = ["%s.%s: R.java %d, table %s" % (k, n, ids[(k, n)], generated.get((k, n)))
             for (k, n) in sorted(pinned) if generated.get((k, n)) != ids[(k, n)]]
    lifecycle = committed_ids(os.path.join(gen, "androidx", "lifecycle", "runtime", "R.java"))
    if lifecycle.get(("id", "view_tree_lifecycle_owner")) != committed_ids(lifecycle_r)[("id", "view_tree_lifecycle_owner")]:
        wrong.append("androidx.lifecycle.runtime id.view_tree_lifecycle_owner")
    if wrong:
        sys.exit("resource ids differ from the committed R.java:\n  " + "\n  ".join(wrong))


def main():
    ids = committed_ids(app_r)
    found, made = defined_resources()
    packages, res_dirs = unpack_aars()
    shutil.rmtree(pins, ignore_errors=True)
    pinned = write_pins(ids, found, made)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", manifest,
           "-I", FRAMEWORK, "-S", res, "-S", pins]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-J", gen, "--extra-packages", ":".join(packages), "-F", apk]
    subprocess.run(cmd, check=True)
    check(ids, pinned)
    # the committed R classes stand for these two packages
    os.remove(os.path.join(gen, "ir", "bridelio", "user", "R.java"))
    os.remove(os.path.join(gen, "androidx", "lifecycle", "runtime", "R.java"))
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ir.bridelio.user\n"
                % (manifest, apk))


main()
