<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Note ${note.id}</title></head>
<body>
<h1>Note ${note.id}</h1>
<p>${note.text}</p>
<p>Updated at ${note.updatedAt.dp}</p>
</body>
</html>
