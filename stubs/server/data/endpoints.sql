-- A stand-in for the school's server, written from the app's calls: the endpoint registry.
-- Each endpoint: a header line "-- /api/Controller/Action <form>", then its SQL statements (; separated),
-- run in one transaction by stubs.server.SchoolServer. :name is a query-string parameter (bound, NULL when
-- missing), :body the POST body, :host the request's Host header (to build links back to this server).
-- Forms: array = JSON array of the last result's rows (column labels are the keys the app reads);
-- int = first column of the first row as bare text (or the last update count); string = the same as a
-- quoted JSON string; text = exact text; bytes = raw bytes (files linked from the data).
-- The parameter names and answer shapes come from the calling Java files.

-- ============================================================================ login, device, version

-- /api/Login/LoginToSystem array
-- staff log in with their user name, parents and students with their account number; a wrong one gives []
SELECT CASE h.tur WHEN 'p' THEN 'Personel' WHEN 'v' THEN 'Veli' ELSE 'Ogrenci' END AS "UserType",
  COALESCE(p.ad, o.ad) AS "ADI", COALESCE(p.soyad, o.soyad) AS "SOYADI",
  COALESCE(o.sezon, (SELECT MAX(z.sezon) FROM sezon z WHERE z.aktif)) AS "sezon",
  sb.kimlik AS "sube", sb.grupUst AS "subelerGrup", sb.firmaKod AS "firmaKod",
  COALESCE(p.foto, o.foto, X'') AS "photo", (SELECT deger FROM ayar WHERE anahtar = 'logo') AS "Logo",
  h.userNo AS "userNo", h.userKey AS "userKey",
  COALESCE(p.link, '') AS "Link", COALESCE(p.ikNo, 0) AS "ik_no", sb.ad AS "SubeAd",
  sb.grupAlt AS "SubeGrupAlt", sb.grupUst AS "SubeGrupUst", COALESCE(d.ad, '') AS "Brans",
  COALESCE(p.yetki, '') AS "Yetki", COALESCE(p.yetkiSk, '') AS "YetkiSK", sb.grupUst AS "subegrup",
  COALESCE(p.gorevno, 0) AS "gorevno", LOCALTIMESTAMP AS "tarih", h.sifreEski AS "SifreEski",
  COALESCE(p.menus, '') AS "Menus", 0 AS "menu", COALESCE(p.subeler, '') AS "Subeler",
  COALESCE(o.sinif, 0) AS "SINIF", COALESCE(s.devre, '') AS "DEVRE"
FROM hesap h
LEFT JOIN personel p ON p.ikNo = h.ikNo
LEFT JOIN ogrenci o ON o.kimlik = h.ogrenci
LEFT JOIN sinif s ON s.kimlik = o.sinif
LEFT JOIN sube sb ON sb.kimlik = COALESCE(o.sube, p.sube)
LEFT JOIN ders d ON d.kimlik = p.brans
WHERE h.sifre = :password
  AND ((h.tur = 'p' AND h.kullaniciAdi = :userName) OR (h.tur <> 'p' AND CAST(h.userNo AS VARCHAR) = :userName));

-- /api/Login/SaveLoginSystem int
INSERT INTO giris(userNo, userType, platform, eyotek, sezon) VALUES (:userNo, :userType, :platform, :eyotek, :sezon);
UPDATE hesap SET girisSayisi = girisSayisi + 1, sonGiris = LOCALTIMESTAMP WHERE userNo = :userNo;

-- /api/Parent/PhoneRegisterIdService int
-- register (oType r): 0 = new, 1 = was registered already; unregister (oType u): 2 (neither 0 nor 1)
SET @kayitli = (SELECT COUNT(*) FROM cihaz WHERE regId = COALESCE(:regId, '') AND userNo = :userNo);
MERGE INTO cihaz(regId, userNo, os, hedef, model, zaman) KEY(regId, userNo)
SELECT COALESCE(:regId, ''), :userNo, :os, :target, :model, LOCALTIMESTAMP FROM DUAL WHERE :oType = 'r';
DELETE FROM cihaz WHERE regId = COALESCE(:regId, '') AND userNo = :userNo AND :oType = 'u';
SELECT CASE WHEN :oType = 'u' THEN 2 WHEN @kayitli > 0 THEN 1 ELSE 0 END;

-- /api/Staff/GetVersionCodeService string
SELECT deger FROM ayar WHERE anahtar = 'surum';

-- ============================================================================ home, member pages

-- /api/Staff/MemberPageService array
SELECT u.kontrolAdi AS "KontrolAdi"
FROM hesap h JOIN personel p ON p.ikNo = h.ikNo JOIN uye_sayfa u ON u.gorevno = p.gorevno
WHERE h.userNo = :userNo ORDER BY u.sira;

-- /api/Staff/DecodeYetkiForKayit int
-- first digit of the stored yetkiSk; the app shows the report when it is above 1
SELECT kayit FROM yetki WHERE userNo = :userNo;

-- /api/Staff/GetKayitRaporService array
-- one row per campus of the staff member's subeler, only when the yetkiSk registration digit is above 1
SELECT sb.ad AS "SubeAd",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) THEN 1 ELSE 0 END) AS "ToplamKayit",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) AND CAST(k.tarih AS DATE) = CURRENT_DATE THEN 1 ELSE 0 END) AS "KayitBugun",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) AND NOT k.iptal THEN k.tutar ELSE 0 END) AS "CiroBuguneKadar",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) AND NOT k.iptal AND CAST(k.tarih AS DATE) = CURRENT_DATE
      THEN k.tutar ELSE 0 END) AS "CiroBugun",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) - 1 AND k.tarih <= DATEADD(YEAR, -1, LOCALTIMESTAMP)
      THEN 1 ELSE 0 END) AS "ToplamKayitGecenYil",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) - 1 AND NOT k.iptal AND k.tarih <= DATEADD(YEAR, -1, LOCALTIMESTAMP)
      THEN k.tutar ELSE 0 END) AS "CiroGecenYilBuguneKadar",
  SUM(CASE WHEN k.sezon = CAST(:sezon AS INT) AND NOT k.iptal THEN 1 ELSE 0 END) AS "NetKayit"
FROM hesap h JOIN personel p ON p.ikNo = h.ikNo JOIN yetki y ON y.userNo = h.userNo
JOIN gorulen_sube gs ON gs.userNo = h.userNo JOIN sube sb ON sb.kimlik = gs.sube
LEFT JOIN kayit k ON k.sube = sb.kimlik
WHERE h.userNo = :userNo AND y.kayit > 1
GROUP BY sb.kimlik, sb.ad ORDER BY sb.kimlik;

-- ============================================================================ messages

-- /api/Parent/MessageService array
-- one object: the account's inbox, its sent messages and the staff it may write to
SELECT
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('SenderName': k.adsoyad, 'Subject': m.konu, 'Text': m.metin,
     'MessageId': m.kimlik, 'TargetId': a.kimlik, 'TargetGrup': a.grup,
     'AttachmentName': CASE WHEN m.ek = '' THEN '' ELSE 'http://' || :host || '/' || m.ek END,
     'MessageTypeId': m.tur, 'MessageDate': m.tarih, 'SenderId': m.gonderenNo, 'isReaded': a.okundu)
     ORDER BY m.tarih DESC)
   FROM mesaj_alici a JOIN mesaj m ON m.kimlik = a.mesaj JOIN kisi k ON k.tur = m.gonderenTur AND k.no = m.gonderenNo
   WHERE a.aliciTur = h.tur AND a.aliciNo = h.userNo AND NOT a.silindi), JSON '[]') AS "Inbox",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('SenderName': COALESCE((SELECT LISTAGG(k.adsoyad, ', ')
       FROM mesaj_alici a JOIN kisi k ON k.tur = a.aliciTur AND k.no = a.aliciNo WHERE a.mesaj = m.kimlik), ''),
     'Subject': m.konu, 'Text': m.metin, 'MessageId': m.kimlik, 'TargetId': 0, 'TargetGrup': 0,
     'AttachmentName': CASE WHEN m.ek = '' THEN '' ELSE 'http://' || :host || '/' || m.ek END,
     'MessageTypeId': m.tur, 'MessageDate': m.tarih, 'SenderId': m.gonderenNo, 'isReaded': TRUE)
     ORDER BY m.tarih DESC)
   FROM mesaj m WHERE m.gonderenTur = h.tur AND m.gonderenNo = h.userNo), JSON '[]') AS "SendBox",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('Ad': p.ad || ' ' || p.soyad, 'Kimlik': p.ikNo) ORDER BY p.ikNo)
   FROM personel p WHERE p.ikNo IN (
     SELECT s.ogretmen FROM ogrenci o JOIN sinif s ON s.kimlik = o.sinif WHERE o.kimlik = h.ogrenci
     UNION SELECT s.danisman FROM ogrenci o JOIN sinif s ON s.kimlik = o.sinif WHERE o.kimlik = h.ogrenci
     UNION SELECT s.rehber FROM ogrenci o JOIN sinif s ON s.kimlik = o.sinif WHERE o.kimlik = h.ogrenci
     UNION SELECT dp.ikNo FROM ogrenci o JOIN ders_prog dp ON dp.sinif = o.sinif WHERE o.kimlik = h.ogrenci
     UNION SELECT x.ikNo FROM personel x WHERE x.gorev IN ('mudur', 'mudurYrd'))), JSON '[]') AS "Targets"
FROM hesap h WHERE h.userNo = :userNo;

-- /api/Parent/MessageSend int
-- targets: "K" (the institution owner) and staff numbers, ; separated; answers the number of recipients
SET @mesaj = (SELECT kimlik FROM FINAL TABLE (INSERT INTO mesaj(gonderenTur, gonderenNo, konu, metin, tur, sezon, sube)
  SELECT h.tur, h.userNo, COALESCE(:subject, ''), COALESCE(:text, ''), 1, :sezon, :sube FROM hesap h
  WHERE h.userNo = :userNo AND h.tur <> 'p'
    AND EXISTS (SELECT 1 FROM SPLIT(:targets, ';') t
                JOIN personel p ON (UPPER(t.v) = 'K' AND p.gorev = 'kurucu') OR CAST(p.ikNo AS VARCHAR) = t.v)));
INSERT INTO mesaj_alici(mesaj, aliciTur, aliciNo, grup)
SELECT DISTINCT @mesaj, 'p', p.ikNo, 1 FROM SPLIT(:targets, ';') t
JOIN personel p ON (UPPER(t.v) = 'K' AND p.gorev = 'kurucu') OR CAST(p.ikNo AS VARCHAR) = t.v
WHERE @mesaj IS NOT NULL;

-- /api/Parent/MessageReplySend int
-- targetId: the staff number (SenderId) of the message replied to
SET @mesaj = (SELECT kimlik FROM FINAL TABLE (INSERT INTO mesaj(gonderenTur, gonderenNo, konu, metin, tur, sezon, sube)
  SELECT h.tur, h.userNo, COALESCE(:subject, ''), COALESCE(:text, ''), 1, o.sezon, :sube FROM hesap h
  JOIN ogrenci o ON o.kimlik = h.ogrenci WHERE h.userNo = :userNo AND EXISTS (SELECT 1 FROM personel p WHERE p.ikNo = :targetId)));
INSERT INTO mesaj_alici(mesaj, aliciTur, aliciNo, grup)
SELECT @mesaj, 'p', p.ikNo, 1 FROM personel p WHERE p.ikNo = :targetId AND @mesaj IS NOT NULL;

-- /api/Parent/MessageIsReaded int
UPDATE mesaj_alici SET okundu = TRUE
WHERE kimlik = :TargetId AND mesaj = :MessageId AND aliciNo = :userNo AND aliciTur <> 'p';

-- /api/Parent/MessageDelete int
UPDATE mesaj_alici SET silindi = TRUE
WHERE kimlik = :targetId AND mesaj = :messageId AND aliciNo = :userNo AND aliciTur <> 'p' AND NOT silindi;

-- /api/Staff/GetMessagesForStaffNew array
-- typeId 1 inbox, 99 sent; pages of 20 (pageCount 0, 1, ...); Count = all messages of the folder
SELECT x.*, COUNT(*) OVER () AS "Count" FROM (
  SELECT k.adsoyad AS "SenderName", m.konu AS "Subject", m.metin AS "Text", m.kimlik AS "MessageId",
    m.ek <> '' AS "IsAttachment", m.tur AS "MessageTypeId", m.tarih AS "MessageDate", m.gonderenNo AS "SenderId",
    a.okundu AS "isReaded"
  FROM hesap h JOIN mesaj_alici a ON a.aliciTur = 'p' AND a.aliciNo = h.ikNo AND NOT a.silindi
  JOIN mesaj m ON m.kimlik = a.mesaj JOIN kisi k ON k.tur = m.gonderenTur AND k.no = m.gonderenNo
  WHERE h.userNo = :userNo AND CAST(:typeId AS INT) = 1
  UNION ALL
  SELECT COALESCE((SELECT LISTAGG(k.adsoyad, ', ') FROM mesaj_alici a JOIN kisi k ON k.tur = a.aliciTur
      AND k.no = a.aliciNo WHERE a.mesaj = m.kimlik), ''),
    m.konu, m.metin, m.kimlik, m.ek <> '', m.tur, m.tarih, m.gonderenNo, TRUE
  FROM hesap h JOIN mesaj m ON m.gonderenTur = 'p' AND m.gonderenNo = h.ikNo
  WHERE h.userNo = :userNo AND CAST(:typeId AS INT) = 99) x
ORDER BY "MessageDate" DESC, "MessageId" DESC
OFFSET CAST(COALESCE(:pageCount, '0') AS INT) * 20 ROWS FETCH NEXT 20 ROWS ONLY;

-- /api/Staff/GetMessageBodyForStaff array
SELECT CASE WHEN m.ek = '' THEN '' ELSE 'http://' || :host || '/' || m.ek END AS "filepath"
FROM hesap h JOIN mesaj m ON m.kimlik = :messageId
WHERE h.userNo = :userNo AND ((m.gonderenTur = 'p' AND m.gonderenNo = h.ikNo)
  OR EXISTS (SELECT 1 FROM mesaj_alici a WHERE a.mesaj = m.kimlik AND a.aliciTur = 'p' AND a.aliciNo = h.ikNo));

-- /api/Staff/MakeStaffMessageRead int
UPDATE mesaj_alici SET okundu = TRUE
WHERE mesaj = :messageId AND aliciTur = 'p' AND aliciNo = (SELECT ikNo FROM hesap WHERE userNo = :userNo);

-- /api/Staff/deleteStaffMessage int
UPDATE mesaj_alici SET silindi = TRUE
WHERE mesaj = :messageId AND aliciTur = 'p' AND aliciNo = (SELECT ikNo FROM hesap WHERE userNo = :userNo) AND NOT silindi;

-- /api/Staff/GetOnlineMessages array
-- the chat messages from sendUserNo not yet fetched; fetching marks them delivered
SELECT s.kimlik AS "MessageId", s.baslik AS "Subject", s.metin AS "Text", s.tarih AS "MessageDate",
  CASE WHEN s.resim IS NULL THEN '' ELSE 'http://' || :host || '/api/Files/ChatImage?id=' || s.kimlik END AS "AttachmentName"
FROM sohbet s
WHERE s.aliciNo = :userNo AND s.aliciTur = :userType AND s.gonderenNo = :sendUserNo AND s.gonderenTur = :sendUserType
  AND NOT s.iletildi
ORDER BY s.tarih, s.kimlik;
UPDATE sohbet SET iletildi = TRUE
WHERE aliciNo = :userNo AND aliciTur = :userType AND gonderenNo = :sendUserNo AND gonderenTur = :sendUserType;

-- /api/Staff/SendNotificationForDeneme int
-- a chat message (the POST body, when there is one, is the picture) and its push notification
INSERT INTO sohbet(gonderenNo, gonderenTur, aliciNo, aliciTur, baslik, metin, resim)
VALUES (:userNo, :userType, :targetUserNo, :targetUserType, COALESCE(:baslik, ''), TRIM(COALESCE(:message, '')), :body);
INSERT INTO bildirim(userNo, hedefTur, firmaKod, baslik, mesaj)
SELECT :targetUserNo, NULL, NULL, k.adsoyad, TRIM(COALESCE(:message, ''))
FROM hesap h LEFT JOIN kisi k ON k.tur = h.tur AND k.no = CASE WHEN h.tur = 'p' THEN h.ikNo ELSE h.userNo END
WHERE h.userNo = :userNo;

-- ============================================================================ homework (parent / student)

-- /api/Parent/HomeWorkService array
-- menuKod 1 given today, 2 given this week (last 7 days), 3 given before that, 6 all
SELECT d.ad AS "Brans", COALESCE(k.ad, '') AS "KonuAd", od.aciklama AS "Aciklama", od.vTarih AS "v_Tarih",
  od.kTarih AS "k_Tarih", CAST(oo.drm AS VARCHAR) AS "drm",
  CASE WHEN od.foto IS NOT NULL THEN 'http://' || :host || '/api/Files/HomeworkPhoto?id=' || od.kimlik
       ELSE od.dosya END AS "fileName"
FROM hesap h JOIN odev_ogrenci oo ON oo.ogrenci = h.ogrenci JOIN odev od ON od.kimlik = oo.odev
JOIN ders d ON d.kimlik = od.ders LEFT JOIN konu k ON k.kimlik = od.konu
WHERE h.userNo = :userNo AND od.sezon = :sezon
  AND ((:menuKod = '1' AND CAST(od.vTarih AS DATE) = CURRENT_DATE)
    OR (:menuKod = '2' AND CAST(od.vTarih AS DATE) >= CURRENT_DATE - 6)
    OR (:menuKod = '3' AND CAST(od.vTarih AS DATE) < CURRENT_DATE - 6)
    OR :menuKod = '6')
ORDER BY od.vTarih DESC, od.kimlik DESC;

-- /api/Parent/HomeWorkChart array
SELECT da.ad AS "durum", COUNT(*) AS "sayi"
FROM hesap h JOIN odev_ogrenci oo ON oo.ogrenci = h.ogrenci JOIN odev od ON od.kimlik = oo.odev
JOIN durum_ad da ON da.alan = 'odev' AND da.kod = oo.drm
WHERE h.userNo = :userNo AND od.sezon = :sezon
GROUP BY da.kod, da.ad ORDER BY da.kod;

-- ============================================================================ homework (staff assigns)

-- /api/Staff/HomeworkGetClassListService array
-- the classes (and courses) the teacher teaches on the campus
SELECT DISTINCT s.kimlik AS "snf", s.kod AS "snfKod", s.tanim AS "snfTanim", s.derslik AS "derslik",
  d.kimlik AS "ders", d.ad AS "brans"
FROM hesap h JOIN ders_prog dp ON dp.ikNo = h.ikNo JOIN sinif s ON s.kimlik = dp.sinif JOIN ders d ON d.kimlik = dp.ders
WHERE h.userNo = :userNo AND s.sezon = :sezon AND s.sube = :sube
ORDER BY "snfKod", "brans";

-- /api/Staff/GetClassListForYonetimService array
-- every class of the campus, for management (stored gorevno 11)
SELECT s.kimlik AS "snf", s.kod AS "snfKod", s.tanim AS "snfTanim", s.derslik AS "derslik",
  COALESCE(d.kimlik, 0) AS "ders", COALESCE(d.ad, '') AS "brans"
FROM hesap h JOIN personel p ON p.ikNo = h.ikNo LEFT JOIN ders d ON d.kimlik = p.brans
JOIN sinif s ON s.sube = :subeKod AND s.sezon = :sezon
WHERE h.userNo = :userNo AND p.gorevno = 11
ORDER BY s.kod;

-- /api/Staff/HomeworkGetStudentsFromMultiClassesService array
SELECT o.kimlik AS "kimlik", o.sinif AS "sinif", o.ad AS "name", o.soyad AS "surname"
FROM SPLIT(:classIDs, ';') c JOIN ogrenci o ON CAST(o.sinif AS VARCHAR) = c.v
WHERE o.sezon = :sezon ORDER BY c.idx, o.ad, o.soyad;

-- /api/Staff/HomeworkGetStudentListService array
SELECT o.kimlik AS "kimlik", o.sinif AS "sinif", o.ad AS "name", o.soyad AS "surname", s.devre AS "devre",
  o.sube AS "sube",
  CASE WHEN o.foto IS NULL THEN '' ELSE 'http://' || :host || '/api/Files/StudentPhoto?kimlik=' || o.kimlik END AS "link"
FROM ogrenci o JOIN sinif s ON s.kimlik = o.sinif
WHERE o.sinif = :classId AND o.sezon = :sezon ORDER BY o.ad, o.soyad;

-- /api/Staff/GetDevrelerService array
SELECT x.devre AS "devre" FROM (SELECT devre FROM sinif UNION SELECT devre FROM konu) x
ORDER BY CAST(LEFT(x.devre, LOCATE('.', x.devre) - 1) AS INT);

-- /api/Staff/GetDevreByClassService string
SELECT devre FROM sinif WHERE kimlik = :classId AND sezon = :sezon;

-- /api/Staff/GetBranslarService array
-- the courses taught on the campus
SELECT d.ad AS "branch", d.kimlik AS "kimlik" FROM ders d
WHERE d.kimlik IN (SELECT dp.ders FROM ders_prog dp JOIN sinif s ON s.kimlik = dp.sinif WHERE s.sube = :sube)
ORDER BY d.ad;

-- /api/Staff/GetKonularService array
SELECT ad AS "konuAd", kimlik AS "kimlik", konuKod AS "konuKod" FROM konu
WHERE ders = :brans AND devre = :devre ORDER BY konuKod;

-- /api/Staff/SetHomeworkOfClassService int
-- POST; the body (if any) is the photo; deadline = today + sure days; answers the number of pupils
SET @odev = (SELECT kimlik FROM FINAL TABLE (INSERT INTO odev(ikNo, ders, konu, aciklama, sinif, sube, sezon, vTarih,
    kTarih, foto)
  SELECT h.ikNo, :ders, :konu, COALESCE(:aciklama, ''), COALESCE(NULLIF(:sinif, ''), '0'), :sube, :sezon, LOCALTIMESTAMP,
    CAST(CURRENT_DATE + CAST(COALESCE(NULLIF(TRIM(:sure), ''), '0') AS INT) AS TIMESTAMP) + TIME '23:59:00', :body
  FROM hesap h WHERE h.userNo = :userNo AND h.tur = 'p'));
INSERT INTO odev_ogrenci(odev, ogrenci, sinif)
SELECT @odev, CAST(j.Student_Id AS INT), CAST(j.Sinif AS INT)
FROM JSON_ROWS(:studentsJson, 'Student_Id,Sinif') j WHERE @odev IS NOT NULL;

-- ============================================================================ homework control (staff)

-- /api/Staff/GetHomeworkControlService array
-- the teacher's homework, one row per class of its pupils; drm 1 = controlled (u_date after 1990)
SELECT CAST(od.kimlik AS VARCHAR) AS "odevKod", od.ders AS "dersNo", od.vTarih AS "v_date", od.kTarih AS "k_date",
  od.uTarih AS "u_date", COALESCE(k.ad, '') AS "subjectName", od.ders AS "branch", s.kimlik AS "snf",
  od.aciklama AS "description", s.kod AS "snfKod",
  CASE WHEN od.uTarih > TIMESTAMP '1990-12-31 00:00:00' THEN 1 ELSE 0 END AS "drm", s.tanim AS "snfTanim"
FROM hesap h JOIN odev od ON od.ikNo = h.ikNo
JOIN (SELECT DISTINCT odev, sinif FROM odev_ogrenci) oc ON oc.odev = od.kimlik
JOIN sinif s ON s.kimlik = oc.sinif LEFT JOIN konu k ON k.kimlik = od.konu
WHERE h.userNo = :userNo AND od.sezon = :sezon AND od.sube = :sube
ORDER BY od.vTarih DESC, s.kod;

-- /api/Staff/GetHomeworkControlStudentsService array
-- kimlik = the pupil's homework record (sent back as OdevId)
SELECT o.ad AS "name", o.soyad AS "surname", oo.kimlik AS "kimlik", oo.drm AS "drm"
FROM odev_ogrenci oo JOIN ogrenci o ON o.kimlik = oo.ogrenci
WHERE oo.odev = :odevKod AND (COALESCE(:sinif, '0') = '0' OR oo.sinif = :sinif)
ORDER BY o.ad, o.soyad;

-- /api/Staff/UpdateHomeworkControlService int
UPDATE odev_ogrenci oo SET drm = (SELECT CAST(j.Status AS INT) FROM JSON_ROWS(:messageJson, 'OdevId,Status') j
  WHERE CAST(j.OdevId AS INT) = oo.kimlik)
WHERE oo.kimlik IN (SELECT CAST(j.OdevId AS INT) FROM JSON_ROWS(:messageJson, 'OdevId,Status') j);
UPDATE odev SET uTarih = LOCALTIMESTAMP
WHERE kimlik IN (SELECT oo.odev FROM odev_ogrenci oo JOIN JSON_ROWS(:messageJson, 'OdevId,Status') j
  ON CAST(j.OdevId AS INT) = oo.kimlik);

-- /api/Staff/DecodeHomeworkEditPermission int
-- first digit of the stored yetki; above 0 lets the teacher move a deadline
SELECT odevTarih FROM yetki WHERE userNo = :userNo;

-- /api/Staff/UpdateHWDeadlineService int
-- 1 = moved; 0 when the yetki deadline digit is 0
UPDATE odev SET kTarih = CAST(CAST(:dateStr AS DATE) AS TIMESTAMP) + TIME '23:59:00'
WHERE kimlik = :odevKod AND EXISTS (SELECT 1 FROM yetki y WHERE y.userNo = :userNo AND y.odevTarih > 0);

-- /api/Staff/GetLateHomeworkService array
-- deadline passed and never controlled; Kimlik is the class id the app sends on as sinif
SELECT CAST(od.kimlik AS VARCHAR) AS "odevkod", COALESCE(k.ad, '') AS "KonuAd", s.kod AS "SnfKod", s.kimlik AS "Kimlik",
  od.kTarih AS "k_Tarih", od.vTarih AS "v_Tarih", od.aciklama AS "Aciklama", s.tanim AS "Snf"
FROM hesap h JOIN odev od ON od.ikNo = h.ikNo
JOIN (SELECT DISTINCT odev, sinif FROM odev_ogrenci) oc ON oc.odev = od.kimlik
JOIN sinif s ON s.kimlik = oc.sinif LEFT JOIN konu k ON k.kimlik = od.konu
WHERE h.userNo = :userNo AND od.sezon = :sezon AND od.kTarih < LOCALTIMESTAMP
  AND od.uTarih <= TIMESTAMP '1990-12-31 00:00:00'
ORDER BY od.kTarih, s.kod;

-- ============================================================================ online homework

-- /api/Parent/GetOnlineHomeworkBranchesService array
-- dogru / yanlis counted from the pupil's saved answers against the key; isSoru = number of questions
SELECT oh.kimlik AS "Id", oh.konu AS "Konu", d.ad AS "branch",
  (SELECT COUNT(*) FROM online_cevap c JOIN online_soru q ON q.kimlik = c.soru
   WHERE c.odev = oh.kimlik AND c.ogrenci = h.ogrenci AND c.cevap = q.cevap) AS "dogru",
  (SELECT COUNT(*) FROM online_cevap c JOIN online_soru q ON q.kimlik = c.soru
   WHERE c.odev = oh.kimlik AND c.ogrenci = h.ogrenci AND c.cevap <> q.cevap) AS "yanlis",
  oh.vTarih AS "givenDate", oh.kTarih AS "controlDate",
  (SELECT COUNT(*) FROM online_soru q WHERE q.odev = oh.kimlik) AS "isSoru"
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci JOIN online_odev oh ON oh.sinif = o.sinif
JOIN ders d ON d.kimlik = oh.ders
WHERE h.userNo = :userNo AND oh.sezon = :sezon ORDER BY oh.vTarih DESC;

-- /api/Parent/GetOnlineHomeworkService array
SELECT
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('id': q.kimlik, 'kitapNo': q.kitapNo, 'sayfaNo': q.sayfaNo,
   'soruNo': q.soruNo, 'cevap': q.cevap) ORDER BY q.soruNo) FROM online_soru q WHERE q.odev = :odevId),
   JSON '[]') AS "onlineHomeworkSoru",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('soruId': c.soru, 'studentAnswer': c.cevap) ORDER BY c.soru)
   FROM online_cevap c WHERE c.odev = :odevId AND c.ogrenci = h.ogrenci), JSON '[]') AS "onlineHomeworkAnswer"
FROM hesap h WHERE h.userNo = :userNo;

-- /api/Parent/SaveOnlineHomeworkService int
-- the answers replace earlier ones; corrects/incorrects are recounted from them (GetOnlineHomeworkBranchesService)
DELETE FROM online_cevap WHERE odev = :homeworkId AND ogrenci = (SELECT ogrenci FROM hesap WHERE userNo = :userNo);
INSERT INTO online_cevap(odev, ogrenci, soru, cevap)
SELECT :homeworkId, h.ogrenci, CAST(j.Soru_Id AS INT), COALESCE(j.Ogrenci_Cevap, ' ')
FROM hesap h, JSON_ROWS(:jsonString, 'Soru_Id,Ogrenci_Cevap,Soru_Cevap') j
WHERE h.userNo = :userNo AND h.ogrenci IS NOT NULL;

-- ============================================================================ attendance (parent / student)

-- /api/Parent/AttendanceService array
-- menuKod 1: today's lessons with their state (0 when not taken); 2 absent, 3 late, 4 on leave, 5 medical report
SELECT d.ad AS "Brans", CAST(CURRENT_DATE AS TIMESTAMP) + ds.baslangic AS "tarih",
  CAST(COALESCE(y.tur, g.tur, 0) AS VARCHAR) AS "tur"
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci
JOIN ders_prog dp ON dp.sinif = o.sinif AND dp.gun = MOD(ISO_DAY_OF_WEEK(CURRENT_DATE), 7)
JOIN ders d ON d.kimlik = dp.ders JOIN ders_saati ds ON ds.saatNo = dp.saatNo
LEFT JOIN yoklama y ON y.ogrenci = o.kimlik AND y.dersProg = dp.kimlik AND CAST(y.tarih AS DATE) = CURRENT_DATE
LEFT JOIN yoklama g ON g.ogrenci = o.kimlik AND g.dersProg IS NULL AND CAST(g.tarih AS DATE) = CURRENT_DATE
WHERE h.userNo = :userNo AND dp.sezon = :sezon AND :menuKod = '1'
UNION ALL
SELECT COALESCE(d.ad, 'Tüm gün'), y.tarih, CAST(y.tur AS VARCHAR)
FROM hesap h JOIN yoklama y ON y.ogrenci = h.ogrenci
LEFT JOIN ders_prog dp ON dp.kimlik = y.dersProg LEFT JOIN ders d ON d.kimlik = dp.ders
WHERE h.userNo = :userNo AND y.sezon = :sezon AND :menuKod <> '1' AND y.tur = CAST(:menuKod AS INT) - 1
ORDER BY 2 DESC;

-- /api/Parent/AttendanceChart array
SELECT da.ad AS "durum", COUNT(*) AS "sayi"
FROM hesap h JOIN yoklama y ON y.ogrenci = h.ogrenci JOIN durum_ad da ON da.alan = 'yoklama' AND da.kod = y.tur
WHERE h.userNo = :userNo AND y.sezon = :sezon
GROUP BY da.kod, da.ad ORDER BY da.kod;

-- ============================================================================ attendance (staff)

-- /api/Staff/AttendanceGetClassService array
-- the teacher's lessons on that weekday; isFinished = attendance already taken today
SELECT dp.kimlik AS "kimlik", dp.saatNo AS "saat", s.kimlik AS "sinif", s.kod AS "sinifText", d.ad AS "brans",
  EXISTS (SELECT 1 FROM yoklama_ders yd WHERE yd.dersProg = dp.kimlik AND yd.tarih = CURRENT_DATE) AS "isFinished",
  s.tanim AS "snfTanim"
FROM hesap h JOIN ders_prog dp ON dp.ikNo = h.ikNo JOIN sinif s ON s.kimlik = dp.sinif JOIN ders d ON d.kimlik = dp.ders
WHERE h.userNo = :userNo AND dp.gun = :weekday AND dp.sezon = :sezon
ORDER BY dp.saatNo;

-- /api/Staff/AttendanceGetStudentListService array
-- the class of lesson id, with what is already recorded today (a whole-day leave shows as 3)
SELECT o.kimlik AS "kimlik", o.ad AS "ADI", o.soyad AS "SOYADI", COALESCE(y.tur, g.tur, 0) AS "tur",
  COALESCE(y.aciklama, g.aciklama, '') AS "Aciklama"
FROM ders_prog dp JOIN ogrenci o ON o.sinif = dp.sinif
LEFT JOIN yoklama y ON y.ogrenci = o.kimlik AND y.dersProg = dp.kimlik AND CAST(y.tarih AS DATE) = CURRENT_DATE
LEFT JOIN yoklama g ON g.ogrenci = o.kimlik AND g.dersProg IS NULL AND CAST(g.tarih AS DATE) = CURRENT_DATE
WHERE dp.kimlik = :id AND o.sezon = :sezon
ORDER BY o.ad, o.soyad;

-- /api/Staff/AttendanceSetClassWithDescriptionService int
-- messageJson holds the pupils whose status is not 0; the lesson is marked as taken today
DELETE FROM yoklama WHERE dersProg = :id AND CAST(tarih AS DATE) = CURRENT_DATE;
INSERT INTO yoklama(ogrenci, dersProg, tarih, tur, aciklama, sezon)
SELECT CAST(j.kimlik AS INT), dp.kimlik, CAST(CURRENT_DATE AS TIMESTAMP) + ds.baslangic, CAST(j.status AS INT),
  COALESCE(j.comment, ''), :sezon
FROM JSON_ROWS(:messageJson, 'kimlik,status,comment') j JOIN ders_prog dp ON dp.kimlik = :id
JOIN ders_saati ds ON ds.saatNo = dp.saatNo
WHERE CAST(j.status AS INT) <> 0;
MERGE INTO yoklama_ders(dersProg, tarih) KEY(dersProg, tarih) SELECT kimlik, CURRENT_DATE FROM ders_prog WHERE kimlik = :id;

-- /api/Staff/GetAbsentStudents array
-- the records saved today for lesson kimlik; kimlik here is the record (update/delete send it back)
SELECT y.kimlik AS "kimlik", o.ad AS "ADI", o.soyad AS "SOYADI", y.tur AS "tur", y.aciklama AS "Aciklama"
FROM yoklama y JOIN ogrenci o ON o.kimlik = y.ogrenci
WHERE y.dersProg = :kimlik AND CAST(y.tarih AS DATE) = CURRENT_DATE AND y.sezon = :sezon
ORDER BY o.ad, o.soyad;

-- /api/Staff/DecodeYetkiForAttendanceEditDelete string
-- "<edit digit><delete digit>" from yetki positions 2 and 3; the app reads characters 1 and 2 of "\"11\""
SELECT CAST(yoklamaDuzelt AS VARCHAR) || CAST(yoklamaSil AS VARCHAR) FROM yetki WHERE userNo = :userNo;

-- /api/Staff/updateStaffAttendance int
UPDATE yoklama y SET
  tur = (SELECT CAST(j.status AS INT) FROM JSON_ROWS(:studJson, 'kimlik,status,comment') j WHERE CAST(j.kimlik AS INT) = y.kimlik),
  aciklama = (SELECT COALESCE(j.comment, '') FROM JSON_ROWS(:studJson, 'kimlik,status,comment') j
    WHERE CAST(j.kimlik AS INT) = y.kimlik)
WHERE y.kimlik IN (SELECT CAST(j.kimlik AS INT) FROM JSON_ROWS(:studJson, 'kimlik,status,comment') j)
  AND EXISTS (SELECT 1 FROM yetki WHERE userNo = :userNo AND yoklamaDuzelt > 0);

-- /api/Staff/deleteStaffAttendance int
DELETE FROM yoklama WHERE kimlik = :studKimlik AND EXISTS (SELECT 1 FROM yetki WHERE userNo = :userNo AND yoklamaSil > 0);

-- ============================================================================ sleep

-- /api/Staff/GetClassListForSleepAbsent array
-- the campus's classes with boarding pupils, when the yetkiSk dormitory digit is above 0
SELECT DISTINCT s.kimlik AS "snf", s.kod AS "snfKod", s.tanim AS "snfTanim", s.derslik AS "derslik",
  0 AS "ders", '' AS "brans"
FROM sinif s JOIN ogrenci o ON o.sinif = s.kimlik AND o.yatili
WHERE s.sube = :sube AND s.sezon = :sezon
  AND EXISTS (SELECT 1 FROM yetki y WHERE y.userNo = :userNo AND y.yatakhane > 0)
ORDER BY "snfKod";

-- /api/Staff/SleepAttendanceGetStudentList array
SELECT o.kimlik AS "kimlik", o.ad AS "ADI", o.soyad AS "SOYADI", COALESCE(u.durum, 0) AS "tur", '' AS "Aciklama"
FROM ogrenci o LEFT JOIN uyku u ON u.ogrenci = o.kimlik AND u.tarih = CURRENT_DATE
WHERE o.sinif = :id AND o.yatili AND o.sezon = :sezon
ORDER BY o.ad, o.soyad;

-- /api/Staff/SleepAttendanceSetClassService int
-- tonight's state of each pupil sent
MERGE INTO uyku(ogrenci, tarih, durum) KEY(ogrenci, tarih)
SELECT CAST(j.StudentId AS INT), CURRENT_DATE, CAST(j.AttendanceStatus AS INT)
FROM JSON_ROWS(:messageJson, 'StudentId,AttendanceStatus') j;

-- /api/Parent/GetSleepAttendanceService array
SELECT u.durum AS "State", CAST(u.tarih AS TIMESTAMP) + TIME '22:00:00' AS "Date"
FROM hesap h JOIN uyku u ON u.ogrenci = h.ogrenci
WHERE h.userNo = :userNo ORDER BY u.tarih DESC;

-- ============================================================================ etude

-- /api/Parent/EtudeService array
-- menuKod 1 waiting (not controlled), 2 attended, 3 absent; yoklama as the app reads it: 0 waiting, 1 absent, 2 done
SELECT d.ad AS "Brans", p.ad AS "ADI", p.soyad AS "SOYADI", e.konu AS "KonuAd", e.baslangic AS "Tarih",
  e.saat AS "Saat_Text", CAST(CASE eo.durum WHEN 2 THEN 1 WHEN 1 THEN 2 ELSE 0 END AS VARCHAR) AS "yoklama",
  e.derslik AS "derslik"
FROM hesap h JOIN etut_ogrenci eo ON eo.ogrenci = h.ogrenci JOIN etut e ON e.kimlik = eo.etut
JOIN personel p ON p.ikNo = e.ikNo JOIN ders d ON d.kimlik = e.ders
WHERE h.userNo = :userNo AND e.sezon = :sezon AND eo.durum = CAST(:menuKod AS INT) - 1
ORDER BY e.baslangic DESC;

-- /api/Parent/EtudeChart array
SELECT da.ad AS "durum", COUNT(*) AS "sayi"
FROM hesap h JOIN etut_ogrenci eo ON eo.ogrenci = h.ogrenci JOIN etut e ON e.kimlik = eo.etut
JOIN durum_ad da ON da.alan = 'etut' AND da.kod = eo.durum
WHERE h.userNo = :userNo AND e.sezon = :sezon
GROUP BY da.kod, da.ad ORDER BY da.kod;

-- /api/Staff/GetHoursInEtude2 array
-- the teacher's etude hours on date (yyyy-MM-ddT00:00:00Z); Sayi = pupils booked
SELECT e.saatNo AS "SaatNo", e.saat AS "Saat", (SELECT COUNT(*) FROM etut_ogrenci eo WHERE eo.etut = e.kimlik) AS "Sayi",
  e.konu AS "Konu", e.part AS "Part", e.derslik AS "derslik"
FROM hesap h JOIN etut e ON e.ikNo = h.ikNo
WHERE h.userNo = :userNo AND e.sezon = :sezon AND e.sube = :subeKod
  AND CAST(e.baslangic AS DATE) = CAST(LEFT(:date, 10) AS DATE)
ORDER BY e.saatNo, e.part;

-- /api/Staff/GetEtudeStaffListService array
SELECT eo.kimlik AS "kimlik", o.ad AS "name", o.soyad AS "surname", eo.durum AS "status", e.saat AS "timeText",
  s.kod AS "snfKod", o.sinif AS "sinif", o.kimlik AS "szNo"
FROM hesap h JOIN etut e ON e.ikNo = h.ikNo JOIN etut_ogrenci eo ON eo.etut = e.kimlik
JOIN ogrenci o ON o.kimlik = eo.ogrenci JOIN sinif s ON s.kimlik = o.sinif
WHERE h.userNo = :userNo AND e.sezon = :sezon AND e.sube = :sube
  AND CAST(e.baslangic AS DATE) = CAST(LEFT(:date, 10) AS DATE) AND e.saatNo = :saat AND e.part = :part
ORDER BY o.ad, o.soyad;

-- /api/Staff/UpdateEtudStaffService int
-- kimlik and attendance are parallel comma lists
UPDATE etut_ogrenci eo SET durum = (SELECT CAST(a.v AS INT) FROM SPLIT(:kimlik, ',') k
  JOIN SPLIT(:attendance, ',') a ON a.idx = k.idx WHERE CAST(k.v AS INT) = eo.kimlik)
WHERE eo.kimlik IN (SELECT CAST(k.v AS INT) FROM SPLIT(:kimlik, ',') k JOIN SPLIT(:attendance, ',') a ON a.idx = k.idx)
  AND eo.etut IN (SELECT e.kimlik FROM etut e JOIN hesap h ON h.ikNo = e.ikNo WHERE h.userNo = :userNo);

-- ============================================================================ exams

-- /api/Parent/ExamService array
-- the exams the pupil took
SELECT sv.turAdi AS "SinavTuruAdi", sv.kod AS "SnvKod", sv.ad AS "SnavAD", sv.aciklama AS "Aciklama", sv.tarih AS "tarih"
FROM hesap h JOIN sinav sv ON EXISTS (SELECT 1 FROM sinav_cevap c WHERE c.sinav = sv.kod AND c.ogrenci = h.ogrenci)
WHERE h.userNo = :userNo AND sv.sezon = :sezon
ORDER BY sv.tarih DESC;

-- /api/Parent/ExamNetService array
SELECT d.ad AS "DersAdi", CAST(n.ss AS VARCHAR) AS "SS", CAST(n.dc AS VARCHAR) AS "DC", CAST(n.yc AS VARCHAR) AS "YC",
  CAST(n.bos AS VARCHAR) AS "Bos", n.net AS "NET", n.dersKodu AS "DersKodu"
FROM hesap h JOIN sinav_net n ON n.ogrenci = h.ogrenci AND n.sinav = :sinavKod
JOIN sinav_ders sd ON sd.sinav = n.sinav AND sd.dersKodu = n.dersKodu JOIN ders d ON d.kimlik = sd.ders
WHERE h.userNo = :userNo ORDER BY sd.sira;

-- /api/Parent/ExamNetDetailService array
-- the pupil's rank by net in class, campus and overall, and the average nets there
SELECT d.ad AS "DersAdi", CAST(r.siraSinif AS VARCHAR) AS "Grp_SinifSira", CAST(r.siraSube AS VARCHAR) AS "Grp_SubeSira",
  CAST(r.siraGenel AS VARCHAR) AS "Grp_GenelSira",
  CAST(CAST(r.ortSinif AS DECIMAL(6, 2)) AS VARCHAR) AS "Grp_SinifOrtalama",
  CAST(CAST(r.ortSube AS DECIMAL(6, 2)) AS VARCHAR) AS "Grp_SubeOrtalama",
  CAST(CAST(r.ortGenel AS DECIMAL(6, 2)) AS VARCHAR) AS "Grp_GenelOrtalama"
FROM (SELECT n.sinav, n.ogrenci, n.dersKodu,
        RANK() OVER (PARTITION BY n.dersKodu, o.sinif ORDER BY n.net DESC) AS siraSinif,
        RANK() OVER (PARTITION BY n.dersKodu, o.sube ORDER BY n.net DESC) AS siraSube,
        RANK() OVER (PARTITION BY n.dersKodu ORDER BY n.net DESC) AS siraGenel,
        AVG(n.net) OVER (PARTITION BY n.dersKodu, o.sinif) AS ortSinif,
        AVG(n.net) OVER (PARTITION BY n.dersKodu, o.sube) AS ortSube,
        AVG(n.net) OVER (PARTITION BY n.dersKodu) AS ortGenel
      FROM sinav_net n JOIN ogrenci o ON o.kimlik = n.ogrenci WHERE n.sinav = :sinavKod) r
JOIN hesap h ON h.ogrenci = r.ogrenci
JOIN sinav_ders sd ON sd.sinav = r.sinav AND sd.dersKodu = r.dersKodu JOIN ders d ON d.kimlik = sd.ders
WHERE h.userNo = :userNo ORDER BY sd.sira;

-- /api/Parent/ExamPuanService array
-- score per score type; GenelYuzde = the pupil's place as a percentage of all who took it (top %)
SELECT r.puanTuru AS "PuanTuruAdi", CAST(CAST(r.puan AS DECIMAL(7, 3)) AS VARCHAR) AS "Puan",
  CAST(CAST(100.0 * r.siraGenel / r.kisi AS DECIMAL(6, 2)) AS VARCHAR) AS "GenelYuzde",
  CAST(r.siraGenel AS VARCHAR) AS "GenelSira", CAST(r.siraSube AS VARCHAR) AS "SubeSira",
  CAST(r.siraSinif AS VARCHAR) AS "SinifSira"
FROM (SELECT p.*, COUNT(*) OVER (PARTITION BY p.puanTuru) AS kisi,
        RANK() OVER (PARTITION BY p.puanTuru ORDER BY p.puan DESC) AS siraGenel,
        RANK() OVER (PARTITION BY p.puanTuru, o.sube ORDER BY p.puan DESC) AS siraSube,
        RANK() OVER (PARTITION BY p.puanTuru, o.sinif ORDER BY p.puan DESC) AS siraSinif
      FROM sinav_puan p JOIN ogrenci o ON o.kimlik = p.ogrenci WHERE p.sinav = :sinavKod) r
JOIN hesap h ON h.ogrenci = r.ogrenci
WHERE h.userNo = :userNo ORDER BY r.puanTuru;

-- /api/Parent/ExamSoruAnalizService array
SELECT COALESCE(c.cevap, ' ') AS "oc", q.cevap AS "ca", CAST(q.soruNo AS VARCHAR) AS "soruno", COALESCE(k.ad, '') AS "KonuAdi"
FROM hesap h JOIN sinav_soru q ON q.sinav = :sinavKod AND q.dersKodu = :dersKod
LEFT JOIN sinav_cevap c ON c.sinav = q.sinav AND c.dersKodu = q.dersKodu AND c.soruNo = q.soruNo AND c.ogrenci = h.ogrenci
LEFT JOIN konu k ON k.kimlik = q.konu
WHERE h.userNo = :userNo ORDER BY q.soruNo;

-- /api/Parent/ExamKonuAnalizService array
SELECT COALESCE(k.ad, '') AS "KonuAdi", CAST(COUNT(*) AS VARCHAR) AS "SS",
  CAST(SUM(CASE WHEN c.cevap = q.cevap THEN 1 ELSE 0 END) AS VARCHAR) AS "DC",
  CAST(SUM(CASE WHEN TRIM(COALESCE(c.cevap, '')) <> '' AND c.cevap <> q.cevap THEN 1 ELSE 0 END) AS VARCHAR) AS "YC",
  CAST(SUM(CASE WHEN TRIM(COALESCE(c.cevap, '')) = '' THEN 1 ELSE 0 END) AS VARCHAR) AS "Bos"
FROM hesap h JOIN sinav_soru q ON q.sinav = :sinavKod AND q.dersKodu = :dersKod
LEFT JOIN sinav_cevap c ON c.sinav = q.sinav AND c.dersKodu = q.dersKodu AND c.soruNo = q.soruNo AND c.ogrenci = h.ogrenci
LEFT JOIN konu k ON k.kimlik = q.konu
WHERE h.userNo = :userNo AND EXISTS (SELECT 1 FROM sinav_cevap x WHERE x.sinav = q.sinav AND x.ogrenci = h.ogrenci)
GROUP BY k.kimlik, k.ad ORDER BY k.kimlik;

-- /api/Parent/ExaminationService array
-- the class's written exams from today on
SELECT d.ad AS "Brans", y.konu AS "Konu", y.tarih AS "Tarih"
FROM yazili y JOIN ders d ON d.kimlik = y.ders
WHERE y.sinif = :sinif AND y.sezon = :sezon AND y.tarih >= CAST(CURRENT_DATE AS TIMESTAMP)
ORDER BY y.tarih;

-- ============================================================================ written notes

-- /api/Parent/ExaminationNotesService array
-- one row per course and term; PUAN = the average of its grades; Sonuc = the word for it (grades 1-3)
SELECT d.ad AS "Ders", n.donem AS "donem",
  CASE WHEN AVG(n.notu) >= 85 THEN 'Çok İyi' WHEN AVG(n.notu) >= 70 THEN 'İyi' WHEN AVG(n.notu) >= 55 THEN 'Orta'
       ELSE 'Geliştirilmeli' END AS "Sonuc",
  CAST(MAX(CASE WHEN n.tur = 'S1' THEN n.notu END) AS VARCHAR) AS "S1",
  CAST(MAX(CASE WHEN n.tur = 'S2' THEN n.notu END) AS VARCHAR) AS "S2",
  CAST(MAX(CASE WHEN n.tur = 'S3' THEN n.notu END) AS VARCHAR) AS "S3",
  CAST(MAX(CASE WHEN n.tur = 'S4' THEN n.notu END) AS VARCHAR) AS "S4",
  CAST(MAX(CASE WHEN n.tur = 'S5' THEN n.notu END) AS VARCHAR) AS "S5",
  CAST(MAX(CASE WHEN n.tur = 'SOrtak' THEN n.notu END) AS VARCHAR) AS "SOrtak",
  CAST(MAX(CASE WHEN n.tur = 'P1' THEN n.notu END) AS VARCHAR) AS "P1",
  CAST(MAX(CASE WHEN n.tur = 'P2' THEN n.notu END) AS VARCHAR) AS "P2",
  CAST(MAX(CASE WHEN n.tur = 'P3' THEN n.notu END) AS VARCHAR) AS "P3",
  CAST(MAX(CASE WHEN n.tur = 'E1' THEN n.notu END) AS VARCHAR) AS "E1",
  CAST(MAX(CASE WHEN n.tur = 'E2' THEN n.notu END) AS VARCHAR) AS "E2",
  CAST(MAX(CASE WHEN n.tur = 'E3' THEN n.notu END) AS VARCHAR) AS "E3",
  CAST(MAX(CASE WHEN n.tur = 'E4' THEN n.notu END) AS VARCHAR) AS "E4",
  CAST(MAX(CASE WHEN n.tur = 'E5' THEN n.notu END) AS VARCHAR) AS "E5",
  CAST(MAX(CASE WHEN n.tur = 'Proje' THEN n.notu END) AS VARCHAR) AS "Proje",
  CAST(CAST(AVG(CAST(n.notu AS DECIMAL(6, 2))) AS DECIMAL(6, 2)) AS VARCHAR) AS "PUAN",
  '' AS "MUAF"
FROM hesap h JOIN notlar n ON n.ogrenci = h.ogrenci JOIN ders d ON d.kimlik = n.ders
WHERE h.userNo = :userNo AND n.sezon = :sezon
GROUP BY d.kimlik, d.ad, n.donem ORDER BY n.donem, d.ad;

-- /api/Parent/GetWrittenNotesAllService array
SELECT d.ad AS "Ders", n.notu AS "Notu", t.ad AS "Tur", n.donem AS "donem",
  COALESCE(p.ad || ' ' || p.soyad, '') AS "Hoca", t.grup AS "YaziliGrubu"
FROM hesap h JOIN notlar n ON n.ogrenci = h.ogrenci JOIN ders d ON d.kimlik = n.ders
JOIN not_turu t ON t.kod = n.tur LEFT JOIN personel p ON p.ikNo = n.ikNo
WHERE h.userNo = :userNo AND n.sezon = :sezon
ORDER BY d.ad, n.donem, t.sira;

-- ============================================================================ meals

-- /api/Parent/MealService array
-- the day's menu of the pupil's campus (a staff account: of sube) and what the pupil ate
SELECT y.ad AS "YemekAd", og.ad AS "OgunAD", CAST(COALESCE(yd.durum, 0) AS VARCHAR) AS "drum"
FROM hesap h LEFT JOIN ogrenci o ON o.kimlik = h.ogrenci
JOIN menu m ON m.sube = COALESCE(o.sube, CAST(:sube AS INT)) AND m.tarih = CAST(LEFT(:date, 10) AS DATE)
JOIN yemek y ON y.kod = m.yemek JOIN ogun og ON og.kod = m.ogun
LEFT JOIN yemek_durum yd ON yd.tarih = m.tarih AND yd.ogrenci = o.kimlik AND yd.ogun = m.ogun AND yd.yemek = m.yemek
WHERE h.userNo = :userNo
ORDER BY m.ogun, m.sira;

-- /api/Staff/GetOguns array
SELECT og.ad AS "OgunAD", og.kod AS "OgunKod" FROM ogun og
WHERE EXISTS (SELECT 1 FROM menu m WHERE m.ogun = og.kod AND m.sube = :subeKod)
ORDER BY og.kod;

-- /api/Staff/GetStudentsMealsList array
-- the class's pupils, each with today's dishes of that meal and how much they ate
SELECT o.kimlik AS "Kimlik", o.ad AS "ADI", o.soyad AS "SOYADI",
  COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('YemekKod': y.kod, 'YemekAd': y.ad,
      'drum': COALESCE((SELECT yd.durum FROM yemek_durum yd WHERE yd.tarih = m.tarih AND yd.ogrenci = o.kimlik
        AND yd.ogun = m.ogun AND yd.yemek = m.yemek), 0)) ORDER BY m.sira)
    FROM menu m JOIN yemek y ON y.kod = m.yemek
    WHERE m.tarih = CURRENT_DATE AND m.ogun = :ogunKod AND m.sube = :subeKod), JSON '[]') AS "Student_Meals"
FROM ogrenci o WHERE o.sinif = :classId AND o.sezon = :sezon
ORDER BY o.ad, o.soyad;

-- /api/Staff/SetStudentMealAttendance int
MERGE INTO yemek_durum(tarih, ogrenci, ogun, yemek, durum) KEY(tarih, ogrenci, ogun, yemek)
SELECT CURRENT_DATE, :studentId, :ogunKod, CAST(j.Meal_Id AS INT), CAST(j.Status AS INT)
FROM JSON_ROWS(:json, 'Meal_Id,Status') j;

-- ============================================================================ payment, finance

-- /api/Parent/PaymentService array
-- unpaid instalments carry the date 1900-01-01 (the app shows dates outside 1940-2100 blank)
SELECT t.alacak AS "Alacak", t.alinan AS "Alinan", t.aciklama AS "Aciklama", t.vade AS "Vade",
  COALESCE(t.tarih, TIMESTAMP '1900-01-01 00:00:00') AS "Tarih", t.grupExtra AS "MaliGrupExtra"
FROM hesap h JOIN taksit t ON t.ogrenci = h.ogrenci
WHERE h.userNo = :userNo ORDER BY t.vade, t.kimlik;

-- /api/Parent/PaymentChart array
SELECT x.durum AS "durum", CAST(SUM(CASE x.durum WHEN 'Alacak' THEN t.alacak ELSE t.alinan END) AS INT) AS "sayi"
FROM hesap h JOIN taksit t ON t.ogrenci = h.ogrenci CROSS JOIN (VALUES ('Alacak'), ('Alınan')) x(durum)
WHERE h.userNo = :userNo
GROUP BY x.durum ORDER BY x.durum;

-- /api/Staff/PaymentPageAuthorizeService int
-- fourth digit of the stored yetki; above 1 shows the payment page in student mode
SELECT odeme FROM yetki WHERE userNo = :userNo;

-- /api/Staff/GetKasaService array
-- balances (money in minus money out) of the staff member's campuses, when the yetkiSk cash digit is above 0
SELECT
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('Sube': x.sube, 'SubeAd': x.subeAd, 'Nakit': x.tutar) ORDER BY x.sube)
   FROM (SELECT hr.sube, sb.ad AS subeAd, SUM(hr.alinan - hr.verilen) AS tutar FROM hareket hr
         JOIN sube sb ON sb.kimlik = hr.sube
         WHERE hr.odemeSekli = 'Nakit' AND hr.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)
         GROUP BY hr.sube, sb.ad) x), JSON '[]') AS "nakitInKasa",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('Sube': x.sube, 'SubeAd': x.subeAd, 'Cek': x.tutar) ORDER BY x.sube)
   FROM (SELECT hr.sube, sb.ad AS subeAd, SUM(hr.alinan - hr.verilen) AS tutar FROM hareket hr
         JOIN sube sb ON sb.kimlik = hr.sube
         WHERE hr.odemeSekli = 'Cek' AND hr.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)
         GROUP BY hr.sube, sb.ad) x), JSON '[]') AS "cekKasa",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('Nakit': x.banka, 'Banka_Adi': x.bankaAd, 'Visa': x.visa, 'SubeAd': x.subeAd)
     ORDER BY x.sube, x.bankaAd)
   FROM (SELECT hr.sube, sb.ad AS subeAd, hr.banka AS bankaAd,
           SUM(CASE WHEN hr.odemeSekli = 'Banka' THEN hr.alinan - hr.verilen ELSE 0 END) AS banka,
           SUM(CASE WHEN hr.odemeSekli = 'Visa' THEN hr.alinan - hr.verilen ELSE 0 END) AS visa
         FROM hareket hr JOIN sube sb ON sb.kimlik = hr.sube
         WHERE hr.odemeSekli IN ('Banka', 'Visa') AND hr.banka IS NOT NULL
           AND hr.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)
         GROUP BY hr.sube, sb.ad, hr.banka) x), JSON '[]') AS "bankaKasa"
FROM yetki y WHERE y.userNo = :userNo AND y.kasa > 0;

-- /api/Staff/GetDailyTransactionServiceNew array
-- today's cash-book of the staff member's campuses, in nine groups, when the yetkiSk cash digit is above 0
SELECT
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('SubeAd': r.subeAd, 'gider': r.kalem, 'OdemeSekli': r.odemeSekli,
     'aciklama': r.aciklama, 'Verilen': r.verilen, 'VerilenToplam': r.toplam) ORDER BY r.tarih, r.kimlik)
   FROM (SELECT b.*, SUM(b.verilen) OVER () AS toplam FROM bugun_hareket b
         WHERE b.grup = 'gider' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)) r), JSON '[]') AS "dailyPayment",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('ADI': b.ad, 'SOYADI': b.soyad, 'SubeAd': b.subeAd,
     'OdemeSekli': b.odemeSekli, 'Aciklama': b.aciklama, 'Verilen': b.verilen, 'Alinan': b.alinan)
     ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'ogrenci' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyStudPayment",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('ADI': r.ad, 'SOYADI': r.soyad, 'SubeAd': r.subeAd, 'Aciklama': r.aciklama,
     'OdemeSekli': r.odemeSekli, 'Verilen': r.verilen, 'Alinan': r.alinan, 'VerilenToplam': r.toplam,
     'KesintiToplam': r.kesintiToplam) ORDER BY r.tarih, r.kimlik)
   FROM (SELECT b.*, SUM(b.verilen) OVER () AS toplam, SUM(b.kesinti) OVER () AS kesintiToplam
         FROM bugun_hareket b
         WHERE b.grup = 'maas' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)) r), JSON '[]') AS "dailySalaryPayment",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('GelirAD': b.kalem, 'SubeAd': b.subeAd, 'OdemeSekli': b.odemeSekli,
     'Aciklama': b.aciklama, 'Alinan': b.alinan) ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'gelir' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyOtherPayment",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('ADI': b.ad, 'SOYADI': b.soyad, 'SubeAd': b.subeAd,
     'OdemeSekli': b.odemeSekli, 'Aciklama': b.aciklama, 'alacak': b.alacak, 'Alinan': b.alinan)
     ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'ekstra' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyExtraPayment",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('IslemTuru': b.kalem, 'SubeAd': b.subeAd, 'Aciklama': b.aciklama,
     'OdemeSekli': b.odemeSekli, 'Verilen': b.verilen, 'Alinan': b.alinan) ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'virman' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyVirman",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('ADI': b.ad, 'SOYADI': b.soyad, 'Alinan': b.alinan) ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'alinanVerilen' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyTakenAndGiven",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('gider': b.kalem, 'SubeAd': b.subeAd, 'OdemeSekli': b.odemeSekli,
     'Verilen': b.verilen) ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'kredi' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyCreditCard",
 COALESCE((SELECT JSON_ARRAYAGG(JSON_OBJECT('gider': b.kalem, 'OdemeSekli': b.odemeSekli, 'SubeAd': b.subeAd,
     'Verecek': b.verecek) ORDER BY b.tarih, b.kimlik)
   FROM bugun_hareket b WHERE b.grup = 'odemeler' AND b.sube IN (SELECT gs.sube FROM gorulen_sube gs WHERE gs.userNo = :userNo)),
   JSON '[]') AS "dailyPayments"
FROM yetki y WHERE y.userNo = :userNo AND y.kasa > 0;

-- ============================================================================ transport

-- /api/Parent/TransportService array
SELECT DISTINCT sv.firmaAd AS "FirmaAd", sv.plaka AS "Plaka", COALESCE(p.ad || ' ' || p.soyad, '') AS "Ad_Sofor",
  COALESCE(p.tel, '') AS "Tel_Sofor", sv.hostesAd AS "Ad_Hostes", sv.hostesTel AS "Tel_Hostes",
  sv.firmaSahipAd AS "Ad_Firma_Sahip", sv.firmaSahipTel AS "Tel_Firma_sahip"
FROM hesap h JOIN tur_ogrenci tog ON tog.ogrenci = h.ogrenci JOIN tur t ON t.kimlik = tog.tur
JOIN servis sv ON sv.kimlik = t.servis LEFT JOIN personel p ON p.ikNo = sv.sofor
WHERE h.userNo = :userNo;

-- /api/Staff/GetRoutList array
-- the driver's tours, at today's date
SELECT CAST(CURRENT_DATE AS TIMESTAMP) + t.baslangic AS "Baslangic", CAST(CURRENT_DATE AS TIMESTAMP) + t.bitis AS "Bitis",
  t.kimlik AS "Id", t.servis AS "Servis_Id"
FROM hesap h JOIN tur t ON t.ikNo = h.ikNo
WHERE h.userNo = :userNo AND t.sezon = :sezon ORDER BY t.baslangic;

-- /api/Staff/GetStudentTransportList array
-- the pupils of tour turId (without turId: of all the driver's tours). Result (same on every row):
-- -2 no such tour of this driver (one blank row), 0 not ordered yet, 2 read-only (placing list, or the trip
-- finished today), 1 ordered. Yoklama: the bus attendance of today's last trip.
SELECT COALESCE(x.ad, '') AS "ADI", COALESCE(x.soyad, '') AS "SOYADI", COALESCE(x.enlem, 0) AS "Latitude",
  COALESCE(x.boylam, 0) AS "Longitude",
  CASE WHEN x.ogrenci IS NULL THEN -2 WHEN :turId IS NULL THEN 2
       WHEN EXISTS (SELECT 1 FROM sefer s WHERE s.tur = x.tur AND CAST(s.baslangic AS DATE) = CURRENT_DATE
                    AND s.bitis IS NOT NULL) THEN 2
       WHEN COUNT(x.sira) OVER () = 0 THEN 0 ELSE 1 END AS "Result",
  COALESCE(x.ogrenci, 0) AS "Soz_No", COALESCE(x.uyariTuru, 0) AS "Uyari_Turu", COALESCE(x.transport, 0) AS "Transport",
  COALESCE(sy.durum, 0) AS "Yoklama", COALESCE(x.uzaklik, 0) AS "Uzaklik"
FROM (VALUES (1)) d(bir)
LEFT JOIN (SELECT tog.ogrenci, MIN(t.kimlik) AS tur, MIN(tog.sira) AS sira, MIN(tog.transport) AS transport,
             MIN(tog.uyariTuru) AS uyariTuru, MIN(tog.uzaklik) AS uzaklik, MIN(o.ad) AS ad, MIN(o.soyad) AS soyad,
             MIN(o.enlem) AS enlem, MIN(o.boylam) AS boylam
           FROM hesap h JOIN tur t ON t.ikNo = h.ikNo JOIN tur_ogrenci tog ON tog.tur = t.kimlik
           JOIN ogrenci o ON o.kimlik = tog.ogrenci
           WHERE h.userNo = :userNo AND t.sezon = :sezon AND (:turId IS NULL OR CAST(t.kimlik AS VARCHAR) = :turId)
           GROUP BY tog.ogrenci) x ON TRUE
LEFT JOIN servis_yoklama sy ON sy.ogrenci = x.ogrenci
  AND sy.sefer = (SELECT MAX(s.kimlik) FROM sefer s WHERE s.tur = x.tur AND CAST(s.baslangic AS DATE) = CURRENT_DATE)
ORDER BY x.sira NULLS LAST, x.ad, x.soyad;

-- /api/Staff/UpdateStudentOrderInRoute int
UPDATE tur_ogrenci tog SET sira = (SELECT CAST(j.Sira AS INT) FROM JSON_ROWS(:json, 'Soz_No,Sira') j
  WHERE CAST(j.Soz_No AS INT) = tog.ogrenci)
WHERE tog.tur = :turId AND tog.ogrenci IN (SELECT CAST(j.Soz_No AS INT) FROM JSON_ROWS(:json, 'Soz_No,Sira') j)
  AND tog.tur IN (SELECT t.kimlik FROM tur t JOIN hesap h ON h.ikNo = t.ikNo WHERE h.userNo = :userNo);

-- /api/Staff/GetRouteId int
-- starts a trip of tour turId; answers its id (0 when the tour is not this driver's)
SET @sefer = (SELECT kimlik FROM FINAL TABLE (INSERT INTO sefer(tur, ikNo, regId, baslangic)
  SELECT t.kimlik, h.ikNo, :registerId, LOCALTIMESTAMP FROM hesap h JOIN tur t ON t.ikNo = h.ikNo
  WHERE h.userNo = :userNo AND t.kimlik = :turId));
SELECT COALESCE(@sefer, 0);

-- /api/Staff/FinishRoute int
UPDATE sefer SET bitis = LOCALTIMESTAMP
WHERE kimlik = :routeId AND ikNo = (SELECT ikNo FROM hesap WHERE userNo = :userNo);

-- /api/Staff/InsertServiceAttendance int
-- answers the state saved (1 absent, 2 on the bus); 0 when the trip is not this driver's
MERGE INTO servis_yoklama(sefer, ogrenci, durum, zaman) KEY(sefer, ogrenci)
SELECT s.kimlik, :studentId, :state, LOCALTIMESTAMP FROM sefer s JOIN hesap h ON h.ikNo = s.ikNo
WHERE s.kimlik = :routeId AND h.userNo = :userNo;
SELECT durum FROM servis_yoklama WHERE sefer = :routeId AND ogrenci = :studentId;

-- /api/Staff/InsertKonumService int
INSERT INTO konum(sefer, enlem, boylam, zaman)
SELECT s.kimlik, :latitude, :longitude, LOCALTIMESTAMP FROM sefer s JOIN hesap h ON h.ikNo = s.ikNo
WHERE s.kimlik = :routeId AND h.userNo = :userNo;

-- /api/Staff/SendNotificationWhenApproach int
-- recorded, and a notification for every account of the pupil (parent and student)
INSERT INTO yaklasma(sefer, ogrenci, mesafe, zaman) VALUES (:routeId, :studentId, :mesafe, LOCALTIMESTAMP);
INSERT INTO bildirim(userNo, hedefTur, firmaKod, baslik, mesaj)
SELECT h.userNo, NULL, sb.firmaKod, 'Servis yaklaşıyor',
  o.ad || ' ' || o.soyad || ' için servis ' || COALESCE(:mesafe, '?') || ' metre uzaklıkta.'
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci JOIN sube sb ON sb.kimlik = o.sube
WHERE h.ogrenci = :studentId;

-- ============================================================================ surveys

-- /api/Parent/GetAnketCodeServiceWithoutQuestions array
-- the first survey for the account's type that it has neither answered nor declined
SELECT a.kimlik AS "kimlik", a.kod AS "anketCode", a.ad AS "anketName", a.zorunlu AS "isAnketObligative",
  a.soruZorunlu AS "isQuestionObligative", a.erteleme AS "anketErteleme"
FROM hesap h JOIN anket a ON a.hedef = h.tur
WHERE h.userNo = :userNo AND a.sezon = :sezon
  AND NOT EXISTS (SELECT 1 FROM anket_cevap c WHERE c.anket = a.kod AND c.userNo = h.userNo)
  AND NOT EXISTS (SELECT 1 FROM anket_red r WHERE r.anket = a.kod AND r.userNo = h.userNo)
ORDER BY a.zorunlu DESC, a.kimlik
FETCH FIRST 1 ROW ONLY;

-- /api/Parent/AnketRejectService int
-- an obligatory survey cannot be declined
MERGE INTO anket_red(anket, userNo, zaman) KEY(anket, userNo)
SELECT a.kod, :userNo, LOCALTIMESTAMP FROM anket a WHERE a.kod = :anketCode AND a.zorunlu = 0;

-- /api/Parent/GetAnketsService array
SELECT a.kod AS "anketCode", a.kimlik AS "anketKimlik", a.ad AS "anketName"
FROM hesap h JOIN anket a ON a.hedef = h.tur
WHERE h.userNo = :userNo AND a.sezon = :sezon ORDER BY a.kimlik;

-- /api/Parent/getAnketSorusService array
SELECT q.kimlik AS "soruKimlik", q.cevapGrubu AS "answerType", q.gorunum AS "viewControl", q.metin AS "soruText",
  q.soruNo AS "soruNo"
FROM anket_soru q WHERE q.anket = :anketCode ORDER BY q.soruNo;

-- /api/Parent/GetAnketQuestionOptionsService array
SELECT s.kimlik AS "kimlik", s.cevapKod AS "cevapKod", s.metin AS "cevapText"
FROM anket_secenek s WHERE s.grup = :cevapGrubuKodu ORDER BY s.cevapKod;

-- /api/Parent/GetAnketSoruAnswerService array
SELECT c.cevapKod AS "cevapKod", c.cevapText AS "cevapText"
FROM anket_cevap c WHERE c.anket = :anketCode AND c.soru = :soruId AND c.userNo = :userNo
ORDER BY c.cevapKod;

-- /api/Parent/SaveAnketService int
-- the answers replace earlier ones; answers how many are stored
DELETE FROM anket_cevap WHERE anket = :anketCode AND userNo = :userNo;
INSERT INTO anket_cevap(anket, soru, userNo, cevapKod, cevapText)
SELECT :anketCode, CAST(j.SoruId AS INT), :userNo, CAST(j.CevapKodu AS INT), COALESCE(j.CevapText, '')
FROM JSON_ROWS(:jsonDataTableCevapType, 'SoruId,CevapKodu,CevapText,CevapTuruKodu') j;
INSERT INTO anket_cevap(anket, soru, userNo, cevapKod, cevapText)
SELECT :anketCode, CAST(j.SoruId AS INT), :userNo, CAST(j.CevapKodu AS INT), COALESCE(j.CevapText, '')
FROM JSON_ROWS(:jsonDataTableCevapTypeText, 'SoruId,CevapKodu,CevapText,CevapTuruKodu') j;
SELECT COUNT(*) FROM anket_cevap WHERE anket = :anketCode AND userNo = :userNo;

-- ============================================================================ timetable, duty

-- /api/Parent/TimeTableService array
-- one row per lesson hour; a cell is "<teacher><br><course>"; the hours "start end" (the row splits at the space)
SELECT REPLACE(ds.hi, '-', ' ') AS "Saat Hi", REPLACE(ds.hs, '-', ' ') AS "Saat Hs",
  MAX(CASE WHEN dp.gun = 1 THEN x.hucre END) AS "mon", MAX(CASE WHEN dp.gun = 2 THEN x.hucre END) AS "tue",
  MAX(CASE WHEN dp.gun = 3 THEN x.hucre END) AS "wed", MAX(CASE WHEN dp.gun = 4 THEN x.hucre END) AS "thu",
  MAX(CASE WHEN dp.gun = 5 THEN x.hucre END) AS "fri", MAX(CASE WHEN dp.gun = 6 THEN x.hucre END) AS "sat",
  MAX(CASE WHEN dp.gun = 0 THEN x.hucre END) AS "sun"
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci
JOIN ders_prog dp ON dp.sinif = o.sinif AND dp.sezon = :sezon
JOIN (SELECT dp2.kimlik, p.ad || ' ' || p.soyad || '<br>' || d.ad AS hucre FROM ders_prog dp2
      JOIN personel p ON p.ikNo = dp2.ikNo JOIN ders d ON d.kimlik = dp2.ders) x ON x.kimlik = dp.kimlik
JOIN ders_saati ds ON ds.saatNo = dp.saatNo
WHERE h.userNo = :userNo
GROUP BY ds.saatNo, ds.hi, ds.hs ORDER BY ds.saatNo;

-- /api/Staff/TimeTableService array
-- type "" the staff member's lessons ("<teacher><br><class><br><course>": the app drops the part before the
-- first tag and shows the class where a pupil sees the teacher), type nobet the duties
SELECT REPLACE(ds.hi, '-', ' ') AS "Saat Hi", REPLACE(ds.hs, '-', ' ') AS "Saat Hs",
  MAX(CASE WHEN x.gun = 1 THEN x.hucre END) AS "mon", MAX(CASE WHEN x.gun = 2 THEN x.hucre END) AS "tue",
  MAX(CASE WHEN x.gun = 3 THEN x.hucre END) AS "wed", MAX(CASE WHEN x.gun = 4 THEN x.hucre END) AS "thu",
  MAX(CASE WHEN x.gun = 5 THEN x.hucre END) AS "fri", MAX(CASE WHEN x.gun = 6 THEN x.hucre END) AS "sat",
  MAX(CASE WHEN x.gun = 0 THEN x.hucre END) AS "sun"
FROM (SELECT dp.gun, dp.saatNo, p.ad || ' ' || p.soyad || '<br>' || s.kod || '<br>' || d.ad AS hucre
      FROM hesap h JOIN personel p ON p.ikNo = h.ikNo JOIN ders_prog dp ON dp.ikNo = h.ikNo
      JOIN sinif s ON s.kimlik = dp.sinif JOIN ders d ON d.kimlik = dp.ders
      WHERE h.userNo = :userNo AND dp.sezon = :sezon AND COALESCE(:type, '') <> 'nobet'
      UNION ALL
      SELECT n.gun, n.saatNo, 'Nöbet<br>' || p.ad || ' ' || p.soyad || '<br>' || n.yer
      FROM hesap h JOIN personel p ON p.ikNo = h.ikNo JOIN nobet n ON n.ikNo = h.ikNo
      WHERE h.userNo = :userNo AND n.sezon = :sezon AND :type = 'nobet') x
JOIN ders_saati ds ON ds.saatNo = x.saatNo
GROUP BY ds.saatNo, ds.hi, ds.hs ORDER BY ds.saatNo;

-- /api/Staff/GetTodaysNobet array
SELECT n.yer AS "Derslik", CASE WHEN :weekday IN ('0', '6') THEN ds.hs ELSE ds.hi END AS "Saat"
FROM hesap h JOIN nobet n ON n.ikNo = h.ikNo JOIN ders_saati ds ON ds.saatNo = n.saatNo
WHERE h.userNo = :userNo AND n.gun = :weekday AND n.sezon = :sezon
ORDER BY n.saatNo;

-- ============================================================================ staff: pupils

-- /api/Staff/ConvertUserNoService int
-- the userKey of the pupil's parent account (whose userNo is the pupil's number); staff callers only
SELECT v.userKey FROM hesap v
WHERE v.tur = 'v' AND v.userNo = :userNoOfStudent AND v.ogrenci = :userNoOfStudent
  AND EXISTS (SELECT 1 FROM hesap h WHERE h.userNo = :userNo AND h.tur = 'p');

-- /api/Staff/SearchStudentService array
-- blank filters match everything; sezon falls back to szn
SELECT o.ad AS "ADI", o.soyad AS "SOYADI", o.kimlik AS "kg_no", s.devre AS "DEVRE", o.kur AS "KUR", o.sezon AS "sezon",
  sb.ad AS "sube", o.sube AS "subeKod", o.sinif AS "SINIF"
FROM ogrenci o JOIN sinif s ON s.kimlik = o.sinif JOIN sube sb ON sb.kimlik = o.sube
WHERE (NULLIF(TRIM(:sube), '') IS NULL OR CAST(o.sube AS VARCHAR) = TRIM(:sube) OR sb.ad = TRIM(:sube))
  AND (NULLIF(TRIM(:name), '') IS NULL OR LOWER(o.ad) LIKE '%' || LOWER(TRIM(:name)) || '%')
  AND (NULLIF(TRIM(:surname), '') IS NULL OR LOWER(o.soyad) LIKE '%' || LOWER(TRIM(:surname)) || '%')
  AND (NULLIF(TRIM(:sinif), '') IS NULL OR s.kod = TRIM(:sinif) OR CAST(s.kimlik AS VARCHAR) = TRIM(:sinif))
  AND (NULLIF(TRIM(:devre), '') IS NULL OR s.devre = TRIM(:devre))
  AND CAST(o.sezon AS VARCHAR) = COALESCE(NULLIF(TRIM(:sezon), ''), TRIM(:szn), CAST(o.sezon AS VARCHAR))
ORDER BY o.ad, o.soyad;

-- /api/Staff/GetSiniflarService array
SELECT kimlik AS "kimlik", kod AS "snfkod" FROM sinif WHERE sezon = :sezon AND sube = :sube ORDER BY kod;

-- /api/Staff/GetSezonlarService array
SELECT sezon AS "sezon" FROM sezon ORDER BY sezon DESC;

-- ============================================================================ other pupil pages

-- /api/Parent/ActivityService array
-- menuKod 1 the last 7 days, 2 the last month, 3 all
SELECT e.tarih AS "g_tarih", e.nota AS "Nota"
FROM hesap h JOIN etkinlik e ON e.ogrenci = h.ogrenci
WHERE h.userNo = :userNo AND e.sezon = :sezon
  AND (:menuKod = '3' OR (:menuKod = '1' AND e.tarih >= CAST(CURRENT_DATE - 6 AS TIMESTAMP))
    OR (:menuKod = '2' AND e.tarih >= CAST(DATEADD(MONTH, -1, CURRENT_DATE) AS TIMESTAMP)))
ORDER BY e.tarih DESC;

-- /api/Parent/getTeacherRemarkService array
SELECT r.tarih AS "g_tarih", r.nota AS "nota"
FROM hesap h JOIN rehber_not r ON r.ogrenci = h.ogrenci
WHERE h.userNo = :userNo AND r.sezon = :sezon AND (r.hedef IS NULL OR r.hedef = :userType)
ORDER BY r.tarih DESC;

-- /api/Parent/getInfirmaryService array
SELECT rv.tarih AS "Tarih", rv.durum AS "Durum", rv.teshis AS "Teshis", rv.sonuc AS "Sonuc", rv.aciklama AS "Aciklama"
FROM hesap h JOIN revir rv ON rv.ogrenci = h.ogrenci
WHERE h.userNo = :userNo AND rv.sezon = :sezon ORDER BY rv.tarih DESC;

-- /api/Parent/GetJournalListService array
SELECT b.ad AS "BultenName", b.turAd AS "BultenTypeName", b.tarihAraligi AS "TarihAraligi", b.kimlik AS "BultenId",
  b.turId AS "BultenTypeId"
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci JOIN bulten b ON b.sinif IS NULL OR b.sinif = o.sinif
WHERE h.userNo = :userNo AND b.sezon = :sezon ORDER BY b.kimlik DESC;

-- /api/Parent/getJournalLinkService string
SELECT 'http://' || :serverName || '/api/Files/Bulletin?id=' || b.kimlik FROM bulten b
WHERE b.kimlik = :journalId AND b.turId = :journalTypeId;

-- /api/Parent/GetNotificationListService array
SELECT b.baslik AS "Title", b.mesaj AS "Message", b.zaman AS "zaman"
FROM hesap h JOIN bildirim b ON b.userNo = h.userNo OR (b.userNo IS NULL AND (b.hedefTur IS NULL OR b.hedefTur = h.tur))
WHERE h.userNo = :userNo AND (b.firmaKod IS NULL OR b.firmaKod = :firmaKod)
ORDER BY b.zaman DESC, b.kimlik DESC;

-- /api/Parent/InformationService array
SELECT s.kod AS "SINIF", COALESCE(pd.ad || ' ' || pd.soyad, '') AS "danisman",
  COALESCE(pr.ad || ' ' || pr.soyad, '') AS "REHBERHOG", o.veliTel AS "VELICEPTEL", s.devre AS "DEVRE",
  COALESCE(ps.ad || ' ' || ps.soyad, '') AS "snfHoc",
  COALESCE((SELECT p.ad || ' ' || p.soyad FROM personel p WHERE p.gorev = 'mudurYrd'
    ORDER BY CASE WHEN p.sube = o.sube THEN 0 ELSE 1 END, p.ikNo FETCH FIRST 1 ROW ONLY), '') AS "mdrYrd",
  o.tel AS "OGCEPTEL", o.anneTel AS "AnneCEPTEL", o.babaTel AS "babaCepTel",
  COALESCE((SELECT p.ad || ' ' || p.soyad FROM personel p WHERE p.gorev = 'mudur'
    ORDER BY CASE WHEN p.sube = o.sube THEN 0 ELSE 1 END, p.ikNo FETCH FIRST 1 ROW ONLY), '') AS "mudur"
FROM hesap h JOIN ogrenci o ON o.kimlik = h.ogrenci JOIN sinif s ON s.kimlik = o.sinif
LEFT JOIN personel pd ON pd.ikNo = s.danisman LEFT JOIN personel pr ON pr.ikNo = s.rehber
LEFT JOIN personel ps ON ps.ikNo = s.ogretmen
WHERE h.userNo = :userNo;

-- ============================================================================ settings

-- /api/Parent/ChangePassword text
-- "1" changed, "-1" refused (wrong old password or empty new one); the userKey never changes
SET @uygun = (SELECT COUNT(*) FROM hesap WHERE userNo = :userNo AND tur <> 'p' AND sifre = :oldPassword
  AND COALESCE(:newPassword, '') <> '');
UPDATE hesap SET sifre = :newPassword, sifreEski = FALSE WHERE userNo = :userNo AND @uygun = 1;
SELECT CASE WHEN @uygun = 1 THEN '1' ELSE '-1' END;

-- /api/Staff/ChangeStaffPassword text
SET @uygun = (SELECT COUNT(*) FROM hesap WHERE userNo = :userNo AND tur = 'p' AND kullaniciAdi = :userName
  AND COALESCE(:newPassword, '') <> '');
UPDATE hesap SET sifre = :newPassword, sifreEski = FALSE WHERE userNo = :userNo AND @uygun = 1;
SELECT CASE WHEN @uygun = 1 THEN '1' ELSE '-1' END;

-- ============================================================================ files the data links to

-- /api/Files/HomeworkPhoto bytes
SELECT foto FROM odev WHERE kimlik = :id;

-- /api/Files/StudentPhoto bytes
SELECT foto FROM ogrenci WHERE kimlik = :kimlik;

-- /api/Files/ChatImage bytes
SELECT resim FROM sohbet WHERE kimlik = :id;

-- /api/Files/Bulletin bytes
SELECT icerik FROM bulten WHERE kimlik = :id;
