#!/usr/bin/env python3
"""Makes the binary and XM-encoded files of src/main/assets (world version); its outputs are committed.

Run once after changing it: python3 src/main/assets-src/make_assets.py
Python 3 standard library only, plus two fonts of Debian's fonts-dejavu-extra (apt-get install fonts-dejavu-extra).
Images are plain placeholders (PNG with alpha, block-coloured baseline JPEG), sounds are silent MPEG-1 Layer III
clips, zips are written with a fixed date so that a rerun gives the same bytes. The sample catalogue (Asia 2,
China 86, Guiyang 2601, Anshun 2602, Huangguoshu Waterfall scene 5201, spots 30001-30004) is the one of the
content-server stand-in, stubs/server/data/catalog.json. The plain text assets are kept as text beside these.
"""
import hashlib
import io
import os
import shutil
import struct
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'assets')
FONTS = {'fonts/caviar dreams.ttf': '/usr/share/fonts/truetype/dejavu/DejaVuSans-ExtraLight.ttf',
         'fonts/mtcorsva.ttf': '/usr/share/fonts/truetype/dejavu/DejaVuSerif-Italic.ttf'}


# ---------------------------------------------------------------- images

def png(w, h, pixel):
    """RGBA PNG; pixel(x, y) -> (r, g, b, a)."""
    rows = b''.join(b'\0' + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def rgb(hexcolor, a=255):
    return tuple(int(hexcolor[i:i + 2], 16) for i in (1, 3, 5)) + (a,)


CLEAR = (0, 0, 0, 0)
WHITE = (255, 255, 255, 255)


def disc(size, color, ring=None):
    """A filled circle filling the square, with an optional white ring."""
    c = (size - 1) / 2.0

    def pixel(x, y):
        d = ((x - c) ** 2 + (y - c) ** 2) ** 0.5
        if d > c:
            return CLEAR
        return WHITE if ring and d > c - ring else color
    return png(size, size, pixel)


def pin(w, h, color, ring=3):
    """A map pin: a circle on top of a point, white ring round the circle."""
    r = w / 2.0
    cy = r

    def pixel(x, y):
        d = ((x + 0.5 - r) ** 2 + (y + 0.5 - cy) ** 2) ** 0.5
        if d <= r:
            return WHITE if d > r - ring else color
        if y >= cy and abs(x + 0.5 - r) <= r * (h - y) / (h - cy):
            return color
        return CLEAR
    return png(w, h, pixel)


def play(size, color):
    """A round badge with a white play triangle."""
    c = (size - 1) / 2.0

    def pixel(x, y):
        if ((x - c) ** 2 + (y - c) ** 2) ** 0.5 > c:
            return CLEAR
        if size * 0.35 <= x <= size * 0.7 and abs(y - c) <= (size * 0.7 - x) * 0.8:
            return WHITE
        return color
    return png(size, size, pixel)


def arrow(size, color):
    """A line texture: a chevron pointing up on a clear square."""
    c = size / 2.0

    def pixel(x, y):
        return color if abs(abs(x + 0.5 - c) - (y - size * 0.25)) < size * 0.12 and y < size * 0.8 else CLEAR
    return png(size, size, pixel)


def jpeg(w, h, block):
    """Baseline JPEG (w, h multiples of 8) whose 8x8 blocks are plain colours; block(bx, by) -> (r, g, b).

    A plain block has only its DC coefficient, so no DCT is needed: DC = 8 * (value - 128) with a quantisation of 1.
    """
    dc_bits = [0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0]  # the standard luminance DC table
    dc_vals = list(range(12))
    codes, code, k = {}, 0, 0
    for length, n in enumerate(dc_bits, 1):
        for _ in range(n):
            codes[dc_vals[k]] = (code, length)
            code += 1
            k += 1
        code <<= 1
    out, acc, nbits = bytearray(), 0, 0

    def put(value, length):
        nonlocal acc, nbits
        acc, nbits = (acc << length) | value, nbits + length
        while nbits >= 8:
            nbits -= 8
            byte = (acc >> nbits) & 0xff
            out.append(byte)
            if byte == 0xff:
                out.append(0)
    pred = [0, 0, 0]
    for by in range(h // 8):
        for bx in range(w // 8):
            r, g, b = block(bx, by)
            ycc = (0.299 * r + 0.587 * g + 0.114 * b,
                   -0.168736 * r - 0.331264 * g + 0.5 * b + 128,
                   0.5 * r - 0.418688 * g - 0.081312 * b + 128)
            for i, v in enumerate(ycc):
                dc = 8 * (min(255, max(0, int(round(v)))) - 128)
                diff, pred[i] = dc - pred[i], dc
                cat = abs(diff).bit_length()
                put(*codes[cat])
                if cat:
                    put(diff if diff > 0 else diff + (1 << cat) - 1, cat)
                put(0, 1)  # end of block: the AC table's only code, "0"
    if nbits:
        put((1 << (8 - nbits)) - 1, 8 - nbits)

    def seg(marker, data):
        return struct.pack('>BBH', 0xff, marker, len(data) + 2) + data
    return (b'\xff\xd8' + seg(0xe0, b'JFIF\0\x01\x01\0\0\x01\0\x01\0\0')
            + seg(0xdb, b'\0' + b'\x01' * 64)
            + seg(0xc0, struct.pack('>BHHB', 8, h, w, 3) + b'\x01\x11\0\x02\x11\0\x03\x11\0')
            + seg(0xc4, b'\x00' + bytes(dc_bits) + bytes(dc_vals))
            + seg(0xc4, b'\x10' + bytes([1] + [0] * 15) + b'\0')
            + seg(0xda, b'\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00') + bytes(out) + b'\xff\xd9')


def plain(color):
    c = rgb(color)[:3]
    return lambda bx, by: c


def framed(w, h, color, frame):
    """A plain w x h picture with a frame one block wide."""
    c, f = rgb(color)[:3], rgb(frame)[:3]
    return lambda bx, by: f if min(bx, by, w // 8 - 1 - bx, h // 8 - 1 - by) < 1 else c


def base_map(bx, by):
    """800x600 image map of the scene: green ground, a river, and a dot at each spot of beacon/base_map.csv."""
    spots = [(160, 400), (224, 453), (120, 480), (640, 133)]
    for x, y in spots:
        if abs(bx * 8 + 4 - x) <= 8 and abs(by * 8 + 4 - y) <= 8:
            return (192, 57, 43)
    if abs(bx * 8 - (40 + (by * 8) // 3)) < 24:
        return (93, 173, 226)
    return (200, 220, 180)


GIF_1PX = (b'GIF89a\x01\x00\x01\x00\x80\x00\x00\xdd\xdd\xdd\x00\x00\x00'
           b'\x2c\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02\x44\x01\x00\x3b')


# ---------------------------------------------------------------- sounds

def mp3(seconds):
    """Silent MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: frames of 104 bytes, side info and main data all zero."""
    frame = b'\xff\xfb\x10\xc0' + b'\0' * 100
    return frame * max(1, int(round(seconds * 44100 / 1152)))


# ---------------------------------------------------------------- containers

def xm(text):
    """XMEnDecrypt: each byte's two nibbles swapped."""
    return bytes(((b & 0x0f) << 4) | (b >> 4) for b in text.encode('utf-8'))


def zip_bytes(entries):
    """entries: list of (name, bytes or None for a folder), written in this order with a fixed date."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, date_time=(2020, 1, 1, 0, 0, 0))
            if data is None:
                info.external_attr = (0o40755 << 16) | 0x10
                z.writestr(info, b'')
            else:
                info.external_attr = 0o644 << 16
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, data)
    return buf.getvalue()


def folders(entries):
    """Adds a folder entry before the first file of each folder (the app's unzippers do not create parents)."""
    result, seen = [], set()
    for name, data in entries:
        parts = name.split('/')[:-1]
        for i in range(1, len(parts) + 1):
            folder = '/'.join(parts[:i]) + '/'
            if folder not in seen:
                seen.add(folder)
                result.append((folder, None))
        result.append((name, data))
    return result


def write(path, data):
    full = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def md5(data):
    return hashlib.md5(data).hexdigest()


# ---------------------------------------------------------------- the assets

def main():
    # marker bitmaps (extension-less names are decoded by BitmapFactory, copied or drawn on)
    write('img/spot_good', pin(80, 96, rgb('#e67e22')))
    write('img/spot_good_select', pin(80, 96, rgb('#c0392b')))
    write('img/scene', pin(80, 96, rgb('#2e86c1')))
    write('img/scene_select', pin(80, 96, rgb('#1a5276')))
    write('img/sign_jd', pin(48, 64, rgb('#d35400')))
    write('img/markerGroup', disc(64, rgb('#2e86c1'), ring=4))
    write('img/exploreMarker', disc(64, rgb('#27ae60'), ring=4))
    write('img/alike', disc(64, rgb('#8e44ad'), ring=4))
    write('img/audio', play(32, rgb('#d35400')))
    write('img/40.png', play(20, rgb('#c0392b', 220)))
    write('img/60.png', play(30, rgb('#c0392b', 220)))
    for i in range(4):
        write('img/60%d.png' % i, play(30, rgb(['#c0392b', '#d35400', '#e67e22', '#d35400'][i], 220)))
    write('img/Icon_road_blue_arrow', arrow(32, rgb('#2e86c1')))
    write('img/Icon_road_red_arrow', arrow(32, rgb('#c0392b')))

    # image map (beacon/)
    write('beacon/base_map.jpg', jpeg(800, 600, base_map))
    write('beacon/sign_jd.png', pin(64, 84, WHITE, ring=0))

    # covers and the author's picture
    write('appcover.jpg', jpeg(640, 360, framed(640, 360, '#2e86c1', '#1a5276')))
    write('authorinformation/author.png', disc(96, rgb('#7f8c8d')))

    # mainresourse/ (beside spotindex.json): the POI category icons it names
    for t, color in ((1, '#e67e22'), (101, '#7f8c8d')):
        write('mainresourse/spot_icon_%d.png' % t, disc(48, rgb('#bdc3c7')))
        write('mainresourse/spot_icon_%d_select.png' % t, disc(48, rgb(color)))

    # resource.zip -> AudioTour/<package>/Resource
    resource = [('raw/didong.mp3', mp3(0.3)), ('raw/background.mp3', mp3(2.0)), ('raw/ttserror.mp3', mp3(1.0))]
    for name, color in (('sign_play', '#c0392b'), ('user_normal', '#2e86c1'), ('map_start', '#27ae60'),
                        ('map_start1', '#27ae60'), ('map_end', '#c0392b'), ('apoint_end', '#8e44ad'),
                        ('spot_marker_1', '#e67e22'), ('spot_marker_101', '#7f8c8d')):
        resource.append(('poi_img/' + name, pin(40, 52, rgb(color))))
    for t, color in ((1, '#e67e22'), (101, '#7f8c8d')):
        resource.append(('home_poi_icon/home_poi_%d.png' % t, disc(32, rgb(color))))
    write('resource.zip', zip_bytes(folders(resource)))

    # guide.zip -> AudioTour/: the html templates and the pictures they name
    guide = []
    for name in ('index.html', 'share.html', 'foot.html', 'howto.html'):
        with open(os.path.join(HERE, 'guide', name), 'rb') as f:
            guide.append((name, f.read()))
    guide += [('images/icon10a.png', disc(16, rgb('#d35400'))),
              ('images/cover2.jpg', jpeg(640, 360, framed(640, 360, '#5dade2', '#2e86c1'))),
              ('images/head.jpg', jpeg(96, 96, plain('#7f8c8d'))),
              ('images/grey.gif', GIF_1PX)]
    write('guide.zip', zip_bytes(folders(guide)))

    # thumb.zip -> AudioTour/thumb/<md5>: thumbnails of the continent and country listed in allregion/allcountry.xml
    asia = jpeg(160, 120, plain('#4a78b5'))
    china = jpeg(160, 120, plain('#c0392b'))
    write('thumb.zip', zip_bytes(folders([('thumb/' + md5(asia), asia), ('thumb/' + md5(china), china)])))

    # speaker.zip -> AudioTour/audio/<voice>/: the true-voice guide packs (tts/GuideDataSetTV); the first folder
    # is the default speaker
    clips = ['start', 'left', 'leftback', 'leftfront', 'right', 'rightback', 'rightfront', 'front', 'back',
             '1_txt_reach_spot_1_1', '2_txt_reach_city_2_1', '2_txt_reach_city_2_2', '3_txt_out_city_2_1',
             '3_txt_out_city_2_2', '4_txt_in_city_2_1', '4_txt_in_city_2_2', '5_txt_reach_scene_2_1',
             '5_txt_reach_scene_2_2', '6_txt_scene_outside_2_1', '6_txt_scene_outside_2_2', 'txt_more_extension',
             'paymentwarning']
    speaker = []
    for voice in ('xd', 'gsm', 'lr'):
        speaker += [(voice + '/' + clip, mp3(0.5)) for clip in clips]
        speaker += [(voice + '/range/%d' % metres, mp3(0.5)) for metres in (50, 200, 500, 1000, 5000)]
    write('speaker.zip', zip_bytes(folders(speaker)))

    # XM-encoded catalogue and lists
    write('allregion.xml', xm(
        '<?xml version="1.0" encoding="utf-8"?>\n<list>\n'
        '<id lat="34.0" lng="100.0" minlat="-10.0" maxlat="55.0" minlng="60.0" maxlng="150.0" name="亚洲"'
        ' name_en="Asia" thumb="%s" scroe="90" spotNum="5">2</id>\n</list>\n' % md5(asia)))
    write('allcountry.xml', xm(
        '<?xml version="1.0" encoding="utf-8"?>\n<list>\n'
        '<id lat="35.0" lng="104.0" minlat="18.0" maxlat="54.0" minlng="73.0" maxlng="135.0" minz="3.5" maxz="6.0"'
        ' level="4.0" name="中国" name_en="China" thumb="%s" scroe="90" spotNum="5" audio="0"'
        ' desc="中国位于亚洲东部，山河壮丽，历史悠久。" p_id="2" p_type="100" line_num="1">86</id>\n</list>\n' % md5(china)))
    write('apps.csv', xm('黄果树瀑布语音导游,com.alnora.gzhgspb\n'))
    # published apps (GlobalParam.readPublishApp): name<TAB>id<TAB>城市|景区|国家; this app is the scenic area's
    write('outputencode.txt', xm('黄果树瀑布景区\t5201\t景区\n'))
    # GPS simulator: a walk through the scene from the visitor centre past its three sights (WGS-84, gpstype=2)
    write('routeapp.txt', xm(
        'simulator_enable=1\nsimulator_accuracy=10\nsimulator_type=gps\nsimulator_speed=15\n'
        'simulator_speed_in_scene=2\nsimulator_interval=3\ngpstype=2\n'
        'coord=1,游客中心,105.6720,25.9960\ncoord=2,步道,105.6690,25.9935\n'
        'coord=3,黄果树大瀑布,105.6660,25.9920\ncoord=4,水帘洞,105.6668,25.9912\ncoord=5,犀牛潭,105.6655,25.9908\n'))

    # fonts (ToJudgeLanguage.gettypeface): DejaVu from fonts-dejavu-extra, renamed as the code opens them
    for name, source in FONTS.items():
        if not os.path.exists(source):
            raise SystemExit('missing %s: apt-get install fonts-dejavu-extra' % source)
        os.makedirs(os.path.join(OUT, 'fonts'), exist_ok=True)
        shutil.copyfile(source, os.path.join(OUT, name))


if __name__ == '__main__':
    main()
