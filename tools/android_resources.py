#!/usr/bin/env python3
"""Android steps that Maven lacks: unpacks every AAR in target/aar (classes into target/classes),
reconciles the two appcompat families' resources, and runs aapt over the project's res and the
AARs' res into target/r-src (R.java files) and target/resources.ap_ (read by Robolectric).
Usage: python3 tools/android_resources.py <framework-res.apk>"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
TARGET = 'target'
UNPACKED = os.path.join(TARGET, 'aar-unpacked')
CLASSES = os.path.join(TARGET, 'classes')
RSRC = os.path.join(TARGET, 'r-src')
SUFFIX = '_support'


def unpack():
    """Each AAR: classes.jar and libs/*.jar into target/classes; res and manifest kept for aapt."""
    shutil.rmtree(UNPACKED, ignore_errors=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(UNPACKED, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    for member in j.namelist():
                        if member.endswith('.class') or not (member.startswith('META-INF') or member.endswith('/')):
                            j.extract(member, CLASSES)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(out, 'R.txt')
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        libs.append((name, package, os.path.join(out, 'res'), has_r))
    return libs


ATTR = re.compile(r'<attr\b([^>]*?)(/>|>.*?</attr>)', re.S)


def attr_name(attrs):
    m = re.search(r'\bname="([^"]+)"', attrs)
    return m.group(1) if m else None


def fix_values(path, defined, drop_inflater):
    text = open(path, encoding='utf-8').read()
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def dedupe(m, bare_when_defined):
        name = attr_name(m.group(1))
        if name is None or name.startswith('android:'):
            return m.group(0)
        if 'format=' not in m.group(1) and m.group(2) == '/>':
            return m.group(0)
        if name in defined:
            return '<attr name="%s"/>' % name if bare_when_defined else ''
        defined.add(name)
        return m.group(0)

    parts = re.split(r'(<declare-styleable[^>]*>.*?</declare-styleable>)', text, flags=re.S)
    text = ''.join(ATTR.sub(lambda m: dedupe(m, part.startswith('<declare-styleable')), part) for part in parts)
    if drop_inflater:
        text = re.sub(r'<item name="viewInflaterClass">[^<]*</item>', '', text)
    open(path, 'w', encoding='utf-8').write(text)


def main():
    libs = unpack()
    # androidx before the support library, so that androidx's layouts keep the plain names
    libs.sort(key=lambda lib: (lib[1].startswith('android.support'), lib[0]))
    # aapt reads the last -S first: the definition it meets first is kept, later ones become references
    defined = set()
    for _, package, res, _ in reversed(libs):
        for values in sorted(glob.glob(os.path.join(res, 'values*', '*.xml'))):
            fix_values(values, defined, package.startswith('android.support'))
    # layouts that both families ship: the support copy is kept under a suffixed name
    seen, clashes = set(), {}
    for _, package, res, _ in libs:
        names = {os.path.basename(p)[:-4] for p in glob.glob(os.path.join(res, 'layout*', '*.xml'))}
        if package.startswith('android.support'):
            clashes[res] = names & seen
        seen |= names
    for res, names in clashes.items():
        if not names:
            continue
        ref = re.compile(r'@layout/(%s)\b' % '|'.join(sorted(names)))
        for path in glob.glob(os.path.join(res, 'layout*', '*.xml')):
            base = os.path.basename(path)[:-4]
            if base in names:
                text = ref.sub(r'@layout/\1' + SUFFIX, open(path, encoding='utf-8').read())
                open(os.path.join(os.path.dirname(path), base + SUFFIX + '.xml'), 'w', encoding='utf-8').write(text)
            else:
                text = open(path, encoding='utf-8').read()
                open(path, 'w', encoding='utf-8').write(ref.sub(r'@layout/\1' + SUFFIX, text))
    all_clashes = set().union(*clashes.values()) if clashes else set()

    shutil.rmtree(RSRC, ignore_errors=True)
    os.makedirs(RSRC)
    extra = sorted({package for _, package, _, has_r in libs if has_r})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '--extra-packages', ':'.join(extra), '-J', RSRC, '-F', os.path.join(TARGET, 'resources.ap_'),
           '-S', 'src/main/res']
    for _, _, res, _ in libs:
        if os.path.isdir(res):
            cmd += ['-S', res]
    if os.path.isdir('example/assets'):
        cmd += ['-A', 'example/assets']
    subprocess.run(cmd, check=True)

    # the support library's R points the clashing layouts at its own suffixed copies
    for rjava in glob.glob(os.path.join(RSRC, 'android', 'support', '**', 'R.java'), recursive=True):
        text = open(rjava, encoding='utf-8').read()
        ids = dict(re.findall(r'public static final int (\w+)=(0x[0-9a-f]+);', text))
        for name in all_clashes:
            if name + SUFFIX in ids:
                text = re.sub(r'(public static final int %s=)0x[0-9a-f]+;' % name, r'\g<1>%s;' % ids[name + SUFFIX], text)
        open(rjava, 'w', encoding='utf-8').write(text)


main()
