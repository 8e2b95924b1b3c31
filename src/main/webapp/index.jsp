<%@ taglib uri="/outlook" prefix="o" %>
<html>
<head>
<title>Outlook day view</title>
<script>
function showTime(h1, m1, h2, m2) {
  alert(h1 + ":" + (m1 < 10 ? "0" : "") + m1 + " - " + h2 + ":" + (m2 < 10 ? "0" : "") + m2);
}
</script>
</head>
<body>
<o:outlook start="8" end="13" width="400px" onClick="showTime">
  <o:event start="8:30" end="9:30">Standup</o:event>
  <o:event start="10" end="11:30">Design review</o:event>
  <o:event start="11" end="12">Lunch order</o:event>
  <o:event start="12:30" end="13:15" eventMark="#008000" eventBackground="#E0FFE0"
           selectedEventBackground="#C0F0C0">Walk</o:event>
</o:outlook>
</body>
</html>
